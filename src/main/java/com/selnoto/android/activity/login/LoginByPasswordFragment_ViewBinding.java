/*
 * Connects LoginByPasswordFragment to its inflated view. The constructor looks up each view by id,
 * fills the fragment's four annotated fields and sets click listeners that call the matching
 * fragment methods; unbind undoes all of it. Views that carry listeners are kept in fields here so
 * unbind can detach them. unbind may run only once, and it leaves the fragment's view fields null,
 * so nothing may touch them afterwards.
 */
package com.selnoto.android.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class LoginByPasswordFragment_ViewBinding<T extends LoginByPasswordFragment> implements Unbinder {
  /**
   * Set to null by unbind, and that null is what makes a second unbind throw.
   */
  protected T target;

  private View visibilityView;

  private View nextView;

  private View closeView;

  private View loginByCodeView;

  private View forgetPasswordView;

  private View loginByWeChatView;

  private View registerView;

  @UiThread
  public LoginByPasswordFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is absent or the view has the wrong type, so the layout
    // must contain every id bound here.
    target.mobileET = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mobileET'", EditText.class);
    target.passwordET = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'passwordET'", EditText.class);
    // iv_visibility is both the visibilityIV field and a click source, so one lookup feeds the
    // cast and the listener.
    view = Utils.findRequiredView(source, R.id.iv_visibility, "field 'visibilityIV' and method 'switchVisibility'");
    target.visibilityIV = Utils.castView(view, R.id.iv_visibility, "field 'visibilityIV'", ImageView.class);
    visibilityView = view;
    // Debouncing listeners ignore a tap that follows another too closely, which guards against a
    // double tap running switchVisibility twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchVisibility();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'nextTV' and method 'toNext'");
    target.nextTV = Utils.castView(view, R.id.tv_next, "field 'nextTV'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toNext();
      }
    });
    // Views bound only for clicks have no fragment field, so this field is their only reference
    // for unbind.
    closeView = Utils.findRequiredView(source, R.id.iv_close, "method 'close'");
    closeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    loginByCodeView = Utils.findRequiredView(source, R.id.tv_login_by_code, "method 'toLoginByCode'");
    loginByCodeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toLoginByCode();
      }
    });
    forgetPasswordView = Utils.findRequiredView(source, R.id.tv_forget_password, "method 'forgetPassword'");
    forgetPasswordView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forgetPassword();
      }
    });
    loginByWeChatView = Utils.findRequiredView(source, R.id.ll_login_by_we_chat, "method 'loginByWeChat'");
    loginByWeChatView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginByWeChat();
      }
    });
    registerView = Utils.findRequiredView(source, R.id.ll_register, "method 'toRegister'");
    registerView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toRegister();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mobileET = null;
    target.passwordET = null;
    target.visibilityIV = null;
    target.nextTV = null;

    // Each listener is removed before its reference is dropped, because the reference is the only
    // way to reach the view; afterwards no view holds a callback into the fragment.
    visibilityView.setOnClickListener(null);
    visibilityView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    loginByCodeView.setOnClickListener(null);
    loginByCodeView = null;
    forgetPasswordView.setOnClickListener(null);
    forgetPasswordView = null;
    loginByWeChatView.setOnClickListener(null);
    loginByWeChatView = null;
    registerView.setOnClickListener(null);
    registerView = null;

    this.target = null;
  }
}
