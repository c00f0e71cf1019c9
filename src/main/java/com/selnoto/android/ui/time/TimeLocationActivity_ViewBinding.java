/*
 * Connects TimeLocationActivity's toolbar, list and no-permission layout to their views by id, and
 * clears those fields again on unbind.
 */
package com.selnoto.android.ui.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class TimeLocationActivity_ViewBinding implements Unbinder {
  private TimeLocationActivity target;

  @UiThread
  public TimeLocationActivity_ViewBinding(TimeLocationActivity target) {
    // Looks the views up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimeLocationActivity_ViewBinding(TimeLocationActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing or the view has a
    // different type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.locationRV = Utils.findRequiredViewAsType(source, R.id.rv_location, "field 'locationRV'", RecyclerView.class);
    target.noPermissionLL = Utils.findRequiredViewAsType(source, R.id.ll_no_permission, "field 'noPermissionLL'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeLocationActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.locationRV = null;
    target.noPermissionLL = null;
  }
}
