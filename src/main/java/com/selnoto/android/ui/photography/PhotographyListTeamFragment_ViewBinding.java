/*
 * Wires the team fragment's views for ButterKnife: the constructor finds R.id.tab as a
 * PagerTabView and R.id.pager as a ViewPager in the inflated view and assigns them to the
 * fragment, and unbind nulls both fields. The stored target is cleared on the first unbind, so a
 * second call throws IllegalStateException.
 */
package com.selnoto.android.ui.photography;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;

public class PhotographyListTeamFragment_ViewBinding implements Unbinder {
  private PhotographyListTeamFragment target;

  @UiThread
  public PhotographyListTeamFragment_ViewBinding(PhotographyListTeamFragment target, View source) {
    this.target = target;

    target.pagerTabView = Utils.findRequiredViewAsType(source, R.id.tab, "field 'pagerTabView'", PagerTabView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    PhotographyListTeamFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pagerTabView = null;
    target.pager = null;
  }
}
