package com.zenlevio.app.haima.activity;

import butterknife.Unbinder;

import unnamed.ActivityBinder;
import unnamed.ViewBinder;
import unnamed.ViewFinder;

public final class AilmentRecommendsetmealActivity_ViewBinder implements ViewBinder<AilmentRecommendsetmealActivity> {
  @Override
  public Unbinder bind(ViewFinder finder, final AilmentRecommendsetmealActivity target, Object source) {
    return new ActivityBinder<>(target, finder, source);
  }
}
