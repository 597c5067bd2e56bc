package com.zenlevio.app.haima.activity.guahao;

import butterknife.Unbinder;

import unnamed.SearchGuahuaActivityBinder;
import unnamed.ViewBinder;
import unnamed.ViewFinder;

public final class SearchGuahuaActivity_ViewBinder implements ViewBinder<SearchGuahuaActivity> {
  @Override
  public Unbinder bind(ViewFinder finder,SearchGuahuaActivity target,Object source) {
    return new SearchGuahuaActivityBinder<>(target,finder,source);
  }
}
