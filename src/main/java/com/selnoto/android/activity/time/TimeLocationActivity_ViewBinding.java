/*
 * Connects TimeLocationActivity's three bound fields to views looked up by ID in the source view;
 * each lookup throws if the ID is missing or the view has the wrong type. unbind nulls those
 * fields and drops the target. Because the target is already cleared, a second unbind throws
 * IllegalStateException.
 */
package com.selnoto.android.activity.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class TimeLocationActivity_ViewBinding<T extends TimeLocationActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TimeLocationActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The field name in each message identifies which binding failed.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.locationRV = Utils.findRequiredViewAsType(source, R.id.rv_location, "field 'locationRV'", RecyclerView.class);
    target.noPermissionLL = Utils.findRequiredViewAsType(source, R.id.ll_no_permission, "field 'noPermissionLL'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.locationRV = null;
    target.noPermissionLL = null;

    this.target = null;
  }
}
