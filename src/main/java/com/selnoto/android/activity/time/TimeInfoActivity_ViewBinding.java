/*
 * Connects TimeInfoActivity's annotated fields to views found by id under a source view, and
 * routes clicks on both avatars to timeTaskListSmoothToTop. unbind nulls every field, detaches
 * both click listeners and clears the target, so a second call throws.
 */
package com.selnoto.android.activity.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.ui.AvatarImageView;

public class TimeInfoActivity_ViewBinding<T extends TimeInfoActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listeners after the activity's fields are cleared.
   */
  private View avatarLeftView;

  private View avatarRightView;

  @UiThread
  public TimeInfoActivity_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    target.currentBgIV = Utils.findRequiredViewAsType(source, R.id.iv_bg_current, "field 'currentBgIV'", ImageView.class);
    target.nextBgIV = Utils.findRequiredViewAsType(source, R.id.iv_bg_next, "field 'nextBgIV'", ImageView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appbar_layout, "field 'appBar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.headView = Utils.findRequiredViewAsType(source, R.id.layout_head, "field 'headView'", ViewGroup.class);
    // One lookup serves both the field and the click method, so the description names both.
    view = Utils.findRequiredView(source, R.id.iv_avatar_l, "field 'avatarLeftIV' and method 'timeTaskListSmoothToTop'");
    target.avatarLeftIV = Utils.castView(view, R.id.iv_avatar_l, "field 'avatarLeftIV'", AvatarImageView.class);
    avatarLeftView = view;
    // The debouncing listener filters out rapid repeat clicks before the activity's handler runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.timeTaskListSmoothToTop(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_avatar_r, "field 'avatarRightIV' and method 'timeTaskListSmoothToTop'");
    target.avatarRightIV = Utils.castView(view, R.id.iv_avatar_r, "field 'avatarRightIV'", AvatarImageView.class);
    avatarRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.timeTaskListSmoothToTop(v);
      }
    });
    target.nameTV = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameTV'", TextView.class);
    target.descriptionTV = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'descriptionTV'", TextView.class);
    target.tabView = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tabView'", PagerTabView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target marks bindings already removed, so a repeated unbind is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.currentBgIV = null;
    target.nextBgIV = null;
    target.appBar = null;
    target.toolbar = null;
    target.headView = null;
    target.avatarLeftIV = null;
    target.avatarRightIV = null;
    target.nameTV = null;
    target.descriptionTV = null;
    target.tabView = null;
    target.pager = null;

    // The anonymous listeners capture the activity, so detaching them stops the views from keeping
    // it reachable.
    avatarLeftView.setOnClickListener(null);
    avatarLeftView = null;
    avatarRightView.setOnClickListener(null);
    avatarRightView = null;

    // Clearing the target arms the check at the start of unbind for any later call.
    this.target = null;
  }
}
