/*
 * Fills the loading activity's cover and progress bar fields from its layout, and clears them
 * again in unbind, which throws if it is called a second time.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;

public class InvitationLoadingActivity_ViewBinding<T extends InvitationLoadingActivity> implements Unbinder {
  protected T target;

  @UiThread
  public InvitationLoadingActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", NetworkDraweeView.class);
    target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvCover = null;
    target.mPbLoading = null;

    this.target = null;
  }
}
