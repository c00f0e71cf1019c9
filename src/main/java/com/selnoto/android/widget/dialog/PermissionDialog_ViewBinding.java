/*
 * Binds PermissionDialog's message text view into its field, and routes the cancel and settings
 * buttons to its onViewClicked through listeners that filter rapid repeat clicks. unbind clears
 * the field, detaches both listeners, and throws if called twice.
 */
package com.selnoto.android.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class PermissionDialog_ViewBinding implements Unbinder {
  private PermissionDialog target;

  private View cancelView;

  private View settingView;

  @UiThread
  public PermissionDialog_ViewBinding(PermissionDialog target) {
    // Searches the dialog window's decor view for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermissionDialog_ViewBinding(final PermissionDialog target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted description if tv_content is missing or is not a TextView.
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_to_setting, "method 'onViewClicked'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is needed because the target's field is cleared after this.target is set to
    // null.
    PermissionDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvContent = null;

    // Detached so later taps no longer reach the dialog.
    cancelView.setOnClickListener(null);
    cancelView = null;
    settingView.setOnClickListener(null);
    settingView = null;
  }
}
