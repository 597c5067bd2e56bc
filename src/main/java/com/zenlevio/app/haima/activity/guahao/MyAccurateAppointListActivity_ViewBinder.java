/*
 * Butter Knife binder for MyAccurateAppointListActivity: bind passes the target, finder and source
 * to MyAccurateAppointListActivityBinder and returns that binder as the Unbinder.
 */
package com.zenlevio.app.haima.activity.guahao;

import butterknife.Unbinder;

import unnamed.MyAccurateAppointListActivityBinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MyAccurateAppointListActivity_ViewBinder implements ViewBinder<MyAccurateAppointListActivity> {
    @Override
    public Unbinder bind(Finder finder, MyAccurateAppointListActivity target, Object source) {
        return new MyAccurateAppointListActivityBinder<>(target, finder, source);
    }
}
