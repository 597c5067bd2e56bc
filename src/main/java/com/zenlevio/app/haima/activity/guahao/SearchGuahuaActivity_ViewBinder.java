/*
 * Hooks SearchGuahuaActivity into Butter Knife's ViewBinder lookup: bind delegates all view
 * binding to a new SearchGuahuaActivityBinder and returns it as the Unbinder.
 */
package com.zenlevio.app.haima.activity.guahao;

import butterknife.Unbinder;

import unnamed.SearchGuahuaActivityBinder;
import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public final class SearchGuahuaActivity_ViewBinder implements ViewBinder<SearchGuahuaActivity> {
  @Override
  public Unbinder bind(Finder finder,SearchGuahuaActivity target,Object source) {
    return new SearchGuahuaActivityBinder<>(target,finder,source);
  }
}
