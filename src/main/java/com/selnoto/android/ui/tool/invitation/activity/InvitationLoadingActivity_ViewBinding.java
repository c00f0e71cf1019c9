/*
 * Binds the loading screen's cover image and progress bar into InvitationLoadingActivity, and
 * clears both fields on unbind. Both lookups are required, so a missing view or one of the wrong
 * type throws during binding.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationLoadingActivity_ViewBinding implements Unbinder {
  private InvitationLoadingActivity target;

  @UiThread
  public InvitationLoadingActivity_ViewBinding(InvitationLoadingActivity target) {
    // Searches from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationLoadingActivity_ViewBinding(InvitationLoadingActivity target, View source) {
    this.target = target;

    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvitationLoadingActivity target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCover = null;
    target.progressBar = null;
  }
}
