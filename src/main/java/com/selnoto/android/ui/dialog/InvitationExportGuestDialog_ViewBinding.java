/*
 * Attaches debouncing click listeners to the back and to-guest views of
 * InvitationExportGuestDialog, both forwarding to onViewClicked, and sets none of the dialog's
 * fields. unbind detaches both listeners, and it throws if the bindings were already cleared.
 */
package com.selnoto.android.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.prireno.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InvitationExportGuestDialog_ViewBinding<T extends InvitationExportGuestDialog> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the back view's listener.
   */
  private View backView;

  /**
   * Kept only so unbind can remove the to-guest view's listener.
   */
  private View toGuestView;

  @UiThread
  public InvitationExportGuestDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_to_guest, "method 'onViewClicked'");
    toGuestView = view;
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
    T target = this.target;
    // Guards against a second unbind once target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    backView.setOnClickListener(null);
    backView = null;
    toGuestView.setOnClickListener(null);
    toGuestView = null;

    // Clearing target last marks the bindings as released.
    this.target = null;
  }
}
