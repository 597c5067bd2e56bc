/*
 * Hands ButterKnife's binding of an AccurateAppointDetailActivity to
 * AccurateAppointDetailActivityBinder and returns that binder as the Unbinder for the caller.
 */
package com.zenlevio.app.haima.activity.guahao;

import butterknife.Unbinder;

import unnamed.AccurateAppointDetailActivityBinder;
import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public final class AccurateAppointDetailActivity_ViewBinder implements ViewBinder<AccurateAppointDetailActivity> {
  @Override public Unbinder bind(Finder finder, AccurateAppointDetailActivity target,
      Object source) {
    return new AccurateAppointDetailActivityBinder<>(target, finder, source);
  }
}
