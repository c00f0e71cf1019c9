/*
 * Binds a CashGiftRenameDialog. It assigns the text field and sends taps on both the cancel and
 * confirm buttons to the same onViewClicked. The tapped view is passed along so the dialog can
 * switch on its id. unbind clears the field and both listeners and can run only once.
 */
package com.selnoto.android.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class CashGiftRenameDialog_ViewBinding implements Unbinder {
  private CashGiftRenameDialog target;

  private View viewBtnNegative;

  private View viewBtnPositive;

  @UiThread
  public CashGiftRenameDialog_ViewBinding(CashGiftRenameDialog target) {
    // The decor view is the lookup root, so binding must happen after the dialog's content view is
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CashGiftRenameDialog_ViewBinding(final CashGiftRenameDialog target, View source) {
    this.target = target;

    View view;
    target.mEtTag = Utils.findRequiredViewAsType(source, R.id.et_tag, "field 'mEtTag'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_negative, "method 'onViewClicked'");
    viewBtnNegative = view;
    // DebouncingOnClickListener collapses taps that arrive in quick succession into one call of
    // the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_positive, "method 'onViewClicked'");
    viewBtnPositive = view;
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
    CashGiftRenameDialog target = this.target;
    // A second unbind finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtTag = null;

    viewBtnNegative.setOnClickListener(null);
    viewBtnNegative = null;
    viewBtnPositive.setOnClickListener(null);
    viewBtnPositive = null;
  }
}
