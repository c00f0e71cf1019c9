/*
 * Connects PhotographyListActivity's title text, tab view and pager fields to views found under a
 * root view, which defaults to the window's decor view. unbind sets all three back to null. The
 * stored target is cleared on the first unbind, so a second call throws IllegalStateException.
 */
package com.selnoto.android.ui.photography;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;

public class PhotographyListActivity_ViewBinding implements Unbinder {
  private PhotographyListActivity target;

  @UiThread
  public PhotographyListActivity_ViewBinding(PhotographyListActivity target) {
    // Searching from the decor view means the content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotographyListActivity_ViewBinding(PhotographyListActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has the wrong type; the quoted name only
    // labels that error.
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTV'", TextView.class);
    target.tabView = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tabView'", PagerTabView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
@CallSuper
  public void unbind() {
    PhotographyListActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTV = null;
    target.tabView = null;
    target.pager = null;
  }
}
