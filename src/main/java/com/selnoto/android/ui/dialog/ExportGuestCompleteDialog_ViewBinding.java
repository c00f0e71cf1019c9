/*
 * Routes clicks on the back view and the go-to-guest view of ExportGuestCompleteDialog to its
 * onClick through debounced listeners. No fields are bound on the dialog. unbind removes both
 * listeners and throws if the bindings were already cleared.
 */
package com.selnoto.android.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class ExportGuestCompleteDialog_ViewBinding<T extends ExportGuestCompleteDialog> implements Unbinder {
  protected T target;

  private View backView;

  private View gotoGuestView;

  @UiThread
  public ExportGuestCompleteDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Both lookups throw if the layout lacks the id, so the layout must keep these ids.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_goto_guest, "method 'onClick'");
    gotoGuestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only the listeners are cleared here, because the dialog has no bound fields to null.
    backView.setOnClickListener(null);
    backView = null;
    gotoGuestView.setOnClickListener(null);
    gotoGuestView = null;

    this.target = null;
  }
}
