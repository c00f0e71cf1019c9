/*
 * Wires CashGiftRenameDialog to its layout. The constructor looks up the text field and both
 * buttons in source and stores the field on the target. Clicks on either button go to
 * target.onViewClicked through debounced listeners. unbind reverses this once and refuses a second
 * call.
 */
package com.selnoto.android.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class CashGiftRenameDialog_ViewBinding<T extends CashGiftRenameDialog> implements Unbinder {
  protected T target;

  private View negativeView;

  private View positiveView;

  @UiThread
  public CashGiftRenameDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the layout lacks the id, so the layout and the dialog must
    // keep these ids in step.
    target.mEtTag = Utils.findRequiredViewAsType(source, R.id.et_tag, "field 'mEtTag'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_negative, "method 'onViewClicked'");
    negativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_positive, "method 'onViewClicked'");
    positiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran. The button references are kept in fields only so
    // their listeners can be cleared here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtTag = null;

    negativeView.setOnClickListener(null);
    negativeView = null;
    positiveView.setOnClickListener(null);
    positiveView = null;

    this.target = null;
  }
}
