/*
 * Binds RegisterFragment to its view. The constructor fills mobileET and nextTV and wires five tap
 * targets to toNext, close, loginByWeChat, toProtocol and toLogin. unbind clears the fields and
 * all five listeners, and may run only once.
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

public class RegisterFragment_ViewBinding<T extends RegisterFragment> implements Unbinder {
  /**
   * Null after unbind, so a second unbind throws.
   */
  protected T target;

  private View nextView;

  private View closeView;

  private View loginByWeChatView;

  private View protocolView;

  private View loginView;

  @UiThread
  public RegisterFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Every lookup here is required, so a layout missing any of these ids fails at bind time.
    target.mobileET = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mobileET'", EditText.class);
    // tv_next serves as both the nextTV field and the toNext click source.
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'nextTV' and method 'toNext'");
    target.nextTV = Utils.castView(view, R.id.tv_next, "field 'nextTV'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toNext();
      }
    });
    closeView = Utils.findRequiredView(source, R.id.iv_close, "method 'close'");
    closeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    // Views used only as click sources are held here so unbind can remove their listeners.
    loginByWeChatView = Utils.findRequiredView(source, R.id.ll_login_by_we_chat, "method 'loginByWeChat'");
    loginByWeChatView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginByWeChat();
      }
    });
    protocolView = Utils.findRequiredView(source, R.id.ll_protocol, "method 'toProtocol'");
    protocolView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toProtocol();
      }
    });
    loginView = Utils.findRequiredView(source, R.id.ll_login, "method 'toLogin'");
    loginView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toLogin();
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

    // Each listener is removed before its view reference is dropped, since that reference is the
    // only way to reach the view.
    nextView.setOnClickListener(null);
    nextView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    loginByWeChatView.setOnClickListener(null);
    loginByWeChatView = null;
    protocolView.setOnClickListener(null);
    protocolView = null;
    loginView.setOnClickListener(null);
    loginView = null;

    // Cleared last, which marks the binding as spent for any later unbind.
    this.target = null;
  }
}
