/*
 * Hands ButterKnife's binding of an AccurateAppointActivity to AccurateAppointActivityBinder,
 * returning that binder as the Unbinder for the caller.
 */
package com.zenlevio.app.haima.activity.guahao;

import butterknife.Unbinder;

import unnamed.AccurateAppointActivityBinder;
import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public final class AccurateAppointActivity_ViewBinder implements ViewBinder<AccurateAppointActivity> {
  @Override public Unbinder bind(Finder finder, AccurateAppointActivity target, Object source) {
    return new AccurateAppointActivityBinder<>(target, finder, source);
  }
}
