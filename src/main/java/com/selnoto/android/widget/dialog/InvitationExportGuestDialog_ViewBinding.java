/*
 * Connects the back and to-guest views of an InvitationExportGuestDialog to the dialog's
 * onViewClicked, and removes those connections again in unbind. Both click listeners forward the
 * tapped view, so the dialog uses the view to tell the two actions apart.
 */
package com.selnoto.android.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationExportGuestDialog_ViewBinding implements Unbinder {
  private InvitationExportGuestDialog target;

  /**
   * Kept only so unbind can detach this view's listener.
   */
  private View backView;

  private View toGuestView;

  @UiThread
  public InvitationExportGuestDialog_ViewBinding(InvitationExportGuestDialog target) {
    // The decor view is the root of the dialog window, so both ids are found wherever they sit in
    // the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationExportGuestDialog_ViewBinding(final InvitationExportGuestDialog target,
      View source) {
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
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are detached before the references are dropped, so the views can no longer call
    // into the released dialog.
    backView.setOnClickListener(null);
    backView = null;
    toGuestView.setOnClickListener(null);
    toGuestView = null;
  }
}
