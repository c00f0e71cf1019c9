/*
 * Binds VerificationCodeFragment's description, code field, Next and get-code views. The
 * constructor assigns these to the fragment's fields and routes clicks on Next, get-code and back
 * to toNext, getVerificationCode and close through debouncing listeners. unbind nulls those
 * fields, removes each listener and clears target, so a second unbind throws
 * IllegalStateException.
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

public class VerificationCodeFragment_ViewBinding<T extends VerificationCodeFragment> implements Unbinder {
  protected T target;

  /**
   * The clicked views are kept so unbind can remove their listeners; backView is the back button's
   * only reference.
   */
  private View nextView;

  private View getCodeView;

  private View backView;

  @UiThread
  public VerificationCodeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.descriptionTV = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'descriptionTV'", TextView.class);
    target.codeET = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'codeET'", EditText.class);
    // Next and get-code are each found once, cast for the fragment's field, and given a click
    // listener on the same view.
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'nextTV' and method 'toNext'");
    target.nextTV = Utils.castView(view, R.id.tv_next, "field 'nextTV'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'getCodeTV' and method 'getVerificationCode'");
    target.getCodeTV = Utils.castView(view, R.id.tv_get_code, "field 'getCodeTV'", TextView.class);
    getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getVerificationCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'close'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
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
    // The guard relies on target being cleared only at the end of a completed unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.descriptionTV = null;
    target.codeET = null;
    target.nextTV = null;
    target.getCodeTV = null;

    // Listeners are removed before the references are dropped, so the anonymous classes holding
    // target are detached from the views.
    nextView.setOnClickListener(null);
    nextView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
