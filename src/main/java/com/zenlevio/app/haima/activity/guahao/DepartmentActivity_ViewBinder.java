/*
 * Delegates ButterKnife view binding for DepartmentActivity to a new DepartmentActivityBinder and
 * returns it as the Unbinder.
 */
package com.zenlevio.app.haima.activity.guahao;

import butterknife.Unbinder;

import unnamed.DepartmentActivityBinder;
import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public final class DepartmentActivity_ViewBinder implements ViewBinder<DepartmentActivity> {
  @Override public Unbinder bind(final Finder finder, final DepartmentActivity target, Object source) {
    return new DepartmentActivityBinder<>(target, finder, source);
  }
}
