/*
 * Resolves the guest main screen's tab view, pager, root layout, toolbar and more icon from a
 * source view and assigns them onto the activity's fields. It also routes clicks on the more,
 * search and back icons to the activity's single onClick method. unbind clears those fields and
 * detaches the three listeners in turn.
 */
package com.selnoto.android.activity.tool.guest;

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

public class ToolGuestMainActivity_ViewBinding<T extends ToolGuestMainActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the click listeners; the search and back views are not stored
   * on the activity.
   */
  private View moreView;
  private View searchView;
  private View backView;

  @UiThread
  public ToolGuestMainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTabView = Utils.findRequiredViewAsType(source, R.id.tab_view, "field 'mTabView'", PagerTabView.class);
    // The more icon is both assigned to a field and wired for clicks, so it is looked up once and
    // then cast to ImageView.
    View view = Utils.findRequiredView(source, R.id.iv_more, "field 'mIvMore' and method 'onClick'");
    target.mIvMore = Utils.castView(view, R.id.iv_more, "field 'mIvMore'", ImageView.class);
    moreView = view;
    // The debouncing listener ignores rapid repeat taps, so onClick gets a single call per burst
    // of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewpager'", ViewPager.class);
    target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", RelativeLayout.class);
    // The search and back icons only need a click handler, so they are looked up without a cast or
    // field assignment.
    view = Utils.findRequiredView(source, R.id.iv_search, "method 'onClick'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTabView = null;
    target.mIvMore = null;
    target.mViewpager = null;
    target.mRlRoot = null;
    target.mToolbar = null;

    // Removing the listeners drops their hold on target, so the activity is not kept alive through
    // these views after unbinding.
    moreView.setOnClickListener(null);
    moreView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
