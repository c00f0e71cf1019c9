/*
 * Binds the guest-work detail activity's toolbar and title text view by id into its fields. The
 * views must be present and of the expected types. unbind nulls both fields and clears the target,
 * so a second unbind call throws IllegalStateException instead of clearing them again.
 */
package com.selnoto.android.ui.tripshoot;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class TripShootGuestWorkDetailActivity_ViewBinding<T extends TripShootGuestWorkDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TripShootGuestWorkDetailActivity_ViewBinding(T target, View source) {
    this.target = target;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The null target marks bindings already released by an earlier unbind.
    if(this.target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      target.toolbar = null;
      target.titleTV = null;
      this.target = null;
    }
  }
}
