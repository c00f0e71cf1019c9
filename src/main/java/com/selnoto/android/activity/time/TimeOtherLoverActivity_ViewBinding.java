/*
 * Binds the views of a TimeOtherLoverActivity layout into the activity's fields and later clears
 * them. The constructor looks up each required view under source and assigns it to the target's
 * field. The reload button gets a click listener that forwards to the activity's onViewClicked.
 * unbind may run only once after construction, because it nulls target and a second call throws.
 */
package com.selnoto.android.activity.time;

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
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.ui.SwipeRefreshRecyclerView;

public class TimeOtherLoverActivity_ViewBinding<T extends TimeOtherLoverActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the reload listener, since the activity holds no field for this
   * button.
   */
  private View reloadView;

  @UiThread
  public TimeOtherLoverActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is of another type, and the quoted text
    // names the field or method in that error.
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
    // Bound as a plain View with no cast, so any view type under this id is accepted.
    target.networkErrorView = Utils.findRequiredView(source, R.id.view_network_error, "field 'networkErrorView'");
    target.rootCL = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'rootCL'", CoordinatorLayout.class);
    target.headerFL = Utils.findRequiredViewAsType(source, R.id.fl_header, "field 'headerFL'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_reload, "method 'onViewClicked'");
    reloadView = view;
    // The debouncing listener drops quick repeat taps, so one burst of taps on reload reaches
    // onViewClicked once.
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
    T target = this.target;
    // A second unbind, or one after a failed construction left target null, ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

    // The anonymous listener captures target, so it is detached before the reference is dropped,
    // and the button no longer reaches the activity.
    reloadView.setOnClickListener(null);
    reloadView = null;

    this.target = null;
  }
}
