/*
 * Looks up the main guest screen's tab view, pager, root and toolbar layouts and more icon, and
 * stores them in the activity's fields. Clicks on the more, search and back icons all go to the
 * activity's single onClick, which must tell them apart by the clicked view. The binding keeps its
 * own references to these three clickable views so that unbind can detach their listeners. Calling
 * unbind a second time throws.
 */
package com.selnoto.android.ui.tool.guest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;

public class ToolGuestMainActivity_ViewBinding implements Unbinder {
  private ToolGuestMainActivity target;

  private View moreView;

  private View searchView;

  private View backView;

  @UiThread
  public ToolGuestMainActivity_ViewBinding(ToolGuestMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ToolGuestMainActivity_ViewBinding(final ToolGuestMainActivity target, View source) {
    this.target = target;

    View view;
    target.mTabView = Utils.findRequiredViewAsType(source, R.id.tab_view, "field 'mTabView'", PagerTabView.class);
    // The more icon is both a field and a click source, so it is found once without a type, then
    // cast, and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'mIvMore' and method 'onClick'");
    target.mIvMore = Utils.castView(view, R.id.iv_more, "field 'mIvMore'", ImageView.class);
    moreView = view;
    // The debouncing wrapper drops rapid repeat clicks before forwarding the click to the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewpager'", ViewPager.class);
    target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", RelativeLayout.class);
    // Search and back only need clicks, so they get no activity field and are held here just for
    // unbind.
    view = Utils.findRequiredView(source, R.id.iv_search, "method 'onClick'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolGuestMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabView = null;
    target.mIvMore = null;
    target.mViewpager = null;
    target.mRlRoot = null;
    target.mToolbar = null;

    // Each listener captures the activity, so removing it stops the views from keeping the
    // activity reachable after unbind.
    moreView.setOnClickListener(null);
    moreView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
