/*
 * Delegates ButterKnife view binding for GuahaoSelectHospitalActivity to a new
 * GuahaoSelectHospitalActivityBinder, returned as the Unbinder that later releases the bindings.
 */
package com.zenlevio.app.haima.activity.guahao;

import butterknife.Unbinder;

import unnamed.GuahaoSelectHospitalActivityBinder;
import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public final class GuahaoSelectHospitalActivity_ViewBinder implements ViewBinder<GuahaoSelectHospitalActivity> {
  @Override public Unbinder bind(final Finder finder, final GuahaoSelectHospitalActivity target, Object source) {
    return new GuahaoSelectHospitalActivityBinder<>(target, finder, source);
  }
}
