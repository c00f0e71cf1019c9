/*
 * Butter Knife binder that fills the activity's view fields from its layout and clears them again
 * in unbind.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationLocationActivity_ViewBinding implements Unbinder {
  private InvitationLocationActivity target;

  @UiThread
  public InvitationLocationActivity_ViewBinding(InvitationLocationActivity target) {
    // Uses the window's decor view as the root in which the IDs are looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationLocationActivity_ViewBinding(InvitationLocationActivity target, View source) {
    this.target = target;

    // Each lookup requires the view to exist and to have the given type, and the quoted field name
    // is used in the error when it does not.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.locationRV = Utils.findRequiredViewAsType(source, R.id.rv_location, "field 'locationRV'", RecyclerView.class);
    target.noPermissionLL = Utils.findRequiredViewAsType(source, R.id.ll_no_permission, "field 'noPermissionLL'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvitationLocationActivity target = this.target;
    // Clearing target makes a second unbind fail instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.locationRV = null;
    target.noPermissionLL = null;
  }
}
