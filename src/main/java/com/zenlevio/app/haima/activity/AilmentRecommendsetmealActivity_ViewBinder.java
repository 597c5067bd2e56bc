/*
 * Implements ButterKnife's ViewBinder for AilmentRecommendsetmealActivity by returning, as the
 * Unbinder, a new ActivityBinder built from the target, finder and source.
 */
package com.zenlevio.app.haima.activity;

import butterknife.Unbinder;

import unnamed.ActivityBinder;
import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public final class AilmentRecommendsetmealActivity_ViewBinder implements ViewBinder<AilmentRecommendsetmealActivity> {
  @Override
  public Unbinder bind(Finder finder, final AilmentRecommendsetmealActivity target, Object source) {
    return new ActivityBinder<>(target, finder, source);
  }
}
