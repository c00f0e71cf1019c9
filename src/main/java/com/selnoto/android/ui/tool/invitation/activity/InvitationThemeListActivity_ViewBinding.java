/*
 * Finds the grid RecyclerView in the activity's decor view, or in a given root view, and assigns
 * it to rvTheme. unbind clears that field and the stored target.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationThemeListActivity_ViewBinding implements Unbinder {
  private InvitationThemeListActivity target;

  @UiThread
  public InvitationThemeListActivity_ViewBinding(InvitationThemeListActivity target) {
    // The one-argument form searches the whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationThemeListActivity_ViewBinding(InvitationThemeListActivity target, View source) {
    this.target = target;

    target.rvTheme = Utils.findRequiredViewAsType(source, R.id.rv_theme, "field 'rvTheme'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvitationThemeListActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTheme = null;
  }
}
