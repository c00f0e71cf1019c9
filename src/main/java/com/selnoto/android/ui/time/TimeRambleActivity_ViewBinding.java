/*
 * Binds TimeRambleActivity's RefreshRecyclerView field by id and clears it on unbind, which may
 * run only once.
 */
package com.selnoto.android.ui.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.RefreshRecyclerView;

public class TimeRambleActivity_ViewBinding implements Unbinder {
  private TimeRambleActivity target;

  @UiThread
  public TimeRambleActivity_ViewBinding(TimeRambleActivity target) {
    // Looks the view up in the whole window's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimeRambleActivity_ViewBinding(TimeRambleActivity target, View source) {
    this.target = target;

    // Throws if rv_time is missing or is not a RefreshRecyclerView.
    target.timeLoverRV = Utils.findRequiredViewAsType(source, R.id.rv_time, "field 'timeLoverRV'", RefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeRambleActivity target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.timeLoverRV = null;
  }
}
