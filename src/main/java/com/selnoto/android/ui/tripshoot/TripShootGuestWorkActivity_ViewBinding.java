/*
 * Binds and clears the recycler field of a TripShootGuestWorkActivity. The constructor looks up
 * the required view in source. unbind nulls the field and the target, and throws if called a
 * second time.
 */
package com.selnoto.android.ui.tripshoot;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.AutoRefreshRecyclerView;

public class TripShootGuestWorkActivity_ViewBinding<T extends TripShootGuestWorkActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TripShootGuestWorkActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", AutoRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recycler = null;

    this.target = null;
  }
}
