package com.zenlevio.app.haima.activity.guahao;

import butterknife.Unbinder;

import unnamed.DepartmentActivityBinder;
import unnamed.ViewBinder;
import unnamed.ViewFinder;

/**
 * Hands all view binding for DepartmentActivity to DepartmentActivityBinder.
 */
public final class DepartmentActivity_ViewBinder implements ViewBinder<DepartmentActivity> {
  @Override public Unbinder bind(final ViewFinder finder, final DepartmentActivity target, Object source) {
    return new DepartmentActivityBinder<>(target, finder, source);
  }
}
