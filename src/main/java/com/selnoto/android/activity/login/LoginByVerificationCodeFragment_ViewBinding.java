/*
 * Binds LoginByVerificationCodeFragment to its view. The constructor fills mobileET and nextTV and
 * wires the next and close taps to toNext and close; unbind clears those fields and listeners, and
 * may run only once.
 */
package com.selnoto.android.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class LoginByVerificationCodeFragment_ViewBinding<T extends LoginByVerificationCodeFragment> implements Unbinder {
  /**
   * Cleared by unbind, so a second unbind finds it null and throws.
   */
  protected T target;

  private View nextView;

  private View closeView;

  @UiThread
  public LoginByVerificationCodeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if et_mobile is absent or is not an EditText.
    target.mobileET = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mobileET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'nextTV' and method 'toNext'");
    target.nextTV = Utils.castView(view, R.id.tv_next, "field 'nextTV'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toNext();
      }
    });
    // close has no fragment field, so this field is the only handle for detaching its listener.
    closeView = Utils.findRequiredView(source, R.id.iv_close, "method 'close'");
    closeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mobileET = null;
    target.nextTV = null;

    // The listener is removed before the field is nulled, since the field is what reaches the
    // view.
    nextView.setOnClickListener(null);
    nextView = null;
    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
