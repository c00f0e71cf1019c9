/*
 * Binds the refreshable list view of TimeRambleActivity into its timeLoverRV field and nulls it
 * again on unbind, which may run only once.
 */
package com.selnoto.android.activity.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.ui.RefreshRecyclerView;

public class TimeRambleActivity_ViewBinding<T extends TimeRambleActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TimeRambleActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.timeLoverRV = Utils.findRequiredViewAsType(source, R.id.rv_time, "field 'timeLoverRV'", RefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind after target has been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeLoverRV = null;

    this.target = null;
  }
}
