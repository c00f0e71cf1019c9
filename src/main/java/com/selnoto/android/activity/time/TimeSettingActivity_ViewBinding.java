/*
 * Binds the switch and remark text of TimeSettingActivity into its fields and routes clicks on the
 * remark row and the unbind button to onViewClicked. unbind clears the fields, detaches both
 * listeners and may run only once.
 */
package com.selnoto.android.activity.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class TimeSettingActivity_ViewBinding<T extends TimeSettingActivity> implements Unbinder {
  protected T target;

  /**
   * Both clickable views are kept here, not on the activity, so unbind can detach their listeners.
   */
  private View remarkView;

  private View unbindView;

  @UiThread
  public TimeSettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.timeVisibilitySC = Utils.findRequiredViewAsType(source, R.id.sc_time_visibility, "field 'timeVisibilitySC'", SwitchCompat.class);
    target.remarkTv = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'remarkTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_remark, "method 'onViewClicked'");
    remarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Both views share one handler, and onViewClicked tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.btn_unbind, "method 'onViewClicked'");
    unbindView = view;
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
    // A second unbind throws because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeVisibilitySC = null;
    target.remarkTv = null;

    // The listeners capture target, so they are detached before the views are dropped.
    remarkView.setOnClickListener(null);
    remarkView = null;
    unbindView.setOnClickListener(null);
    unbindView = null;

    this.target = null;
  }
}
