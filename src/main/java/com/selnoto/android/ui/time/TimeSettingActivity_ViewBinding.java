/*
 * Binds TimeSettingActivity's visibility switch and remark text, and routes debounced clicks on
 * the remark row and the unbind button to the same onViewClicked. onViewClicked tells the two
 * apart by view id. The two clickable views are kept only so that unbind can remove their
 * listeners, and unbind throws if it is called twice.
 */
package com.selnoto.android.ui.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class TimeSettingActivity_ViewBinding implements Unbinder {
  private TimeSettingActivity target;

  private View remarkView;

  private View unbindView;

  @UiThread
  public TimeSettingActivity_ViewBinding(TimeSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimeSettingActivity_ViewBinding(final TimeSettingActivity target, View source) {
    this.target = target;

    View view;
    // Both fields must be found with the given types, or binding throws.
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
    // The local variable is reused for the second button after the first one is stored.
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
    TimeSettingActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.timeVisibilitySC = null;
    target.remarkTv = null;

    // Both listeners are removed so these views no longer refer to the activity through them.
    remarkView.setOnClickListener(null);
    remarkView = null;
    unbindView.setOnClickListener(null);
    unbindView = null;
  }
}
