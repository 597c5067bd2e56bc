package com.zenlevio.app.haima.activity.guahao;

import butterknife.Unbinder;

import unnamed.AccurateAppointActivityBinder;
import unnamed.ViewBinder;
import unnamed.ViewFinder;

public final class AccurateAppointActivity_ViewBinder implements ViewBinder<AccurateAppointActivity> {
  /**
   * Returns the Unbinder that ButterKnife later uses to release these bindings.
   */
  @Override public Unbinder bind(ViewFinder finder, AccurateAppointActivity target, Object source) {
    return new AccurateAppointActivityBinder<>(target, finder, source);
  }
}
