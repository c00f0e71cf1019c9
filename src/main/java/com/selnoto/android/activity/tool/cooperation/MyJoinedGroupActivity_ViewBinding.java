/*
 * Connects MyJoinedGroupActivity's annotated fields and reload handler to views in its layout. The
 * constructor looks up each required view by id and fails if one is missing or has the wrong type,
 * then routes reload clicks to target.onClick through a debouncing listener. unbind clears the
 * fields and that listener.
 */
package com.selnoto.android.activity.tool.cooperation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class MyJoinedGroupActivity_ViewBinding<T extends MyJoinedGroupActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove its click listener.
   */
  private View reloadView;

  @UiThread
  public MyJoinedGroupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mRvJoinedGroup = Utils.findRequiredViewAsType(source, R.id.rv_joined_group, "field 'mRvJoinedGroup'", RecyclerView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", FrameLayout.class);
    target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_reload, "method 'onClick'");
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After one unbind, target is null, so a second call throws, and the bindings can only be
    // cleared once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRvJoinedGroup = null;
    target.mErrorView = null;
    target.mTvEmpty = null;

    reloadView.setOnClickListener(null);
    reloadView = null;

    this.target = null;
  }
}
