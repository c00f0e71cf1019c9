/*
 * Binds a TimeOtherLoverActivity's views to its fields and wires the reload button, then clears
 * them again on unbind. The constructor looks up each required view by id in the source view,
 * casting it where a type is given. It also keeps the reload button so that unbind can detach its
 * listener. Unbind may run once, and a second call throws.
 */
package com.selnoto.android.ui.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.SwipeRefreshRecyclerView;

public class TimeOtherLoverActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. Unbind sets it to null, which is how a second unbind is detected.
   */
  private TimeOtherLoverActivity target;

  /**
   * Kept only so that unbind can remove the click listener set on it.
   */
  private View reloadView;

  /**
   * Uses the window's decor view as the source, so every id below must exist somewhere in the
   * activity's content view.
   */
  @UiThread
  public TimeOtherLoverActivity_ViewBinding(TimeOtherLoverActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimeOtherLoverActivity_ViewBinding(final TimeOtherLoverActivity target, View source) {
    this.target = target;

    // Each findRequired call throws if its id is missing from source, so a layout without one of
    // these views fails here instead of leaving a null field.
    View view;
    target.avatarLeftIV = Utils.findRequiredViewAsType(source, R.id.iv_avatar_left, "field 'avatarLeftIV'", AvatarImageView.class);
    target.avatarRightIV = Utils.findRequiredViewAsType(source, R.id.iv_avatar_right, "field 'avatarRightIV'", AvatarImageView.class);
    target.nameLeftTV = Utils.findRequiredViewAsType(source, R.id.tv_name_left, "field 'nameLeftTV'", TextView.class);
    target.countLeftTV = Utils.findRequiredViewAsType(source, R.id.tv_count_left, "field 'countLeftTV'", TextView.class);
    target.nameRightTV = Utils.findRequiredViewAsType(source, R.id.tv_name_right, "field 'nameRightTV'", TextView.class);
    target.countRightTV = Utils.findRequiredViewAsType(source, R.id.tv_count_right, "field 'countRightTV'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTV'", TextView.class);
    target.appbarLayout = Utils.findRequiredViewAsType(source, R.id.appbar_layout, "field 'appbarLayout'", AppBarLayout.class);
    target.timelineRV = Utils.findRequiredViewAsType(source, R.id.rv_timeline, "field 'timelineRV'", SwipeRefreshRecyclerView.class);
    // networkErrorView is bound as a plain View with no cast.
    target.networkErrorView = Utils.findRequiredView(source, R.id.view_network_error, "field 'networkErrorView'");
    target.rootCL = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'rootCL'", CoordinatorLayout.class);
    target.headerFL = Utils.findRequiredViewAsType(source, R.id.fl_header, "field 'headerFL'", FrameLayout.class);
    // The reload button is not stored on the activity; only its clicks reach onViewClicked.
    view = Utils.findRequiredView(source, R.id.btn_reload, "method 'onViewClicked'");
    reloadView = view;
    // The debouncing listener ignores repeat clicks that arrive before it re-enables itself on the
    // main thread, so a fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeOtherLoverActivity target = this.target;
    // Clearing target before anything else makes any later unbind throw instead of nulling the
    // fields twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Fields are nulled so the activity holds no view references after unbind.
    target.avatarLeftIV = null;
    target.avatarRightIV = null;
    target.nameLeftTV = null;
    target.countLeftTV = null;
    target.nameRightTV = null;
    target.countRightTV = null;
    target.toolbar = null;
    target.titleTV = null;
    target.appbarLayout = null;
    target.timelineRV = null;
    target.networkErrorView = null;
    target.rootCL = null;
    target.headerFL = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
