/*
 * Looks up the activity's toolbar, list and no-permission layout by ID and assigns them to its
 * fields, then nulls them again on unbind.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationLocationActivity_ViewBinding<T extends InvitationLocationActivity> implements Unbinder {
  protected T target;

  @UiThread
  public InvitationLocationActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required and type-checked. The description string names the field in the
    // error raised when the view is missing.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.locationRV = Utils.findRequiredViewAsType(source, R.id.rv_location, "field 'locationRV'", RecyclerView.class);
    target.noPermissionLL = Utils.findRequiredViewAsType(source, R.id.ll_no_permission, "field 'noPermissionLL'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.locationRV = null;
    target.noPermissionLL = null;

    this.target = null;
  }
}
