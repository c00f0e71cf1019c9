/*
 * Binds RegisterFragment to its layout. It assigns the number field and the Next button, and hooks
 * five views to toNext, close, loginByWeChat, toProtocol and toLogin through debouncing listeners.
 * The clicked views are kept so unbind can detach them. unbind works once and throws on a second
 * call.
 */
package com.selnoto.android.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class RegisterFragment_ViewBinding implements Unbinder {
    private RegisterFragment target;

    /**
     * Kept only so that unbind can remove each listener.
     */
    private View nextView;
    private View closeView;
    private View wechatView;
    private View protocolView;
    private View loginView;

    @UiThread
    public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
        this.target = target;

        // A missing id raises an exception naming the field or method, so the layout must contain
        // every id used here.
        target.mobileET = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mobileET'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_next, "field 'nextTV' and method 'toNext'");
        target.nextTV = Utils.castView(view, R.id.tv_next, "field 'nextTV'", TextView.class);
        nextView = view;
        // The debouncing listener drops a second tap that lands before it re-enables, so one tap
        // starts one account check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toNext();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'close'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_login_by_we_chat, "method 'loginByWeChat'");
        wechatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loginByWeChat();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_protocol, "method 'toProtocol'");
        protocolView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toProtocol();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_login, "method 'toLogin'");
        loginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toLogin();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterFragment target = this.target;
        // A repeated unbind throws, since target is nulled before the clearing starts.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mobileET = null;
        target.nextTV = null;

        // Each listener holds the fragment, so detaching it keeps late clicks from reaching a
        // fragment whose fields are now null.
        nextView.setOnClickListener(null);
        nextView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        wechatView.setOnClickListener(null);
        wechatView = null;
        protocolView.setOnClickListener(null);
        protocolView = null;
        loginView.setOnClickListener(null);
        loginView = null;
    }
}
