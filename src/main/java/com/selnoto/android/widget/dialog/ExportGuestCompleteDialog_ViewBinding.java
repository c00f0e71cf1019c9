/*
 * Routes debounced taps on the back text and the go-to-guest text to the dialog's onClick, which
 * switches on the view id. No fields are bound, so unbind only clears the target and the two
 * listeners. A second unbind call throws.
 */
package com.selnoto.android.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class ExportGuestCompleteDialog_ViewBinding implements Unbinder {
  private ExportGuestCompleteDialog target;

  private View viewTvBack;

  private View viewTvGotoGuest;

  @UiThread
  public ExportGuestCompleteDialog_ViewBinding(ExportGuestCompleteDialog target) {
    // Searches the window's decor view, so the layout must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExportGuestCompleteDialog_ViewBinding(final ExportGuestCompleteDialog target,
      View source) {
    this.target = target;

    View view;
    // A missing id throws, with the quoted method name in the message.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onClick'");
    viewTvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_goto_guest, "method 'onClick'");
    viewTvGotoGuest = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target here makes any later unbind call fail fast.
    target = null;

    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
    viewTvGotoGuest.setOnClickListener(null);
    viewTvGotoGuest = null;
  }
}
