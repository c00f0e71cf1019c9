/*
 * Connects a LoginByPasswordFragment to its inflated layout. The constructor looks up each
 * required view by id, fills the four annotated fields, and installs click listeners that call the
 * fragment's handler methods. References to every clicked view are kept so unbind can detach their
 * listeners later. unbind may run once: it clears the fragment's fields and listeners and throws
 * on any later call.
 */
package com.selnoto.android.ui.login;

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

public class LoginByPasswordFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind, where nulling it marks the binding as cleared.
     */
    private LoginByPasswordFragment target;

    /**
     * The clicked views are kept so unbind can remove their listeners; several of them have no
     * matching field on the fragment.
     */
    private View visibilityView;
    private View nextView;
    private View closeView;
    private View loginByCodeView;
    private View forgetPasswordView;
    private View wechatView;
    private View registerView;

    @UiThread
    public LoginByPasswordFragment_ViewBinding(final LoginByPasswordFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field when the id is missing from
        // the layout, so a layout without these views cannot be bound.
        target.mobileET = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mobileET'", EditText.class);
        target.passwordET = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'passwordET'", EditText.class);
        View view;
        // One view serves both as the visibilityIV field and as the click target for
        // switchVisibility, so it is looked up once and then cast.
        view = Utils.findRequiredView(source, R.id.iv_visibility, "field 'visibilityIV' and method 'switchVisibility'");
        target.visibilityIV = Utils.castView(view, R.id.iv_visibility, "field 'visibilityIV'", ImageView.class);
        visibilityView = view;
        // The debouncing listener lets a quick double tap call the handler once instead of twice.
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
        // Views that are bound only for clicks are looked up without a cast.
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'close'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_login_by_code, "method 'toLoginByCode'");
        loginByCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toLoginByCode();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_forget_password, "method 'forgetPassword'");
        forgetPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.forgetPassword();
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
        view = Utils.findRequiredView(source, R.id.ll_register, "method 'toRegister'");
        registerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toRegister();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginByPasswordFragment target = this.target;
        // A second unbind throws, because target is nulled before any clearing is done.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these fields are cleared, the fragment must not touch its views.
        target.mobileET = null;
        target.passwordET = null;
        target.visibilityIV = null;
        target.nextTV = null;

        // Each listener holds the fragment, so detaching it stops late clicks from reaching a
        // fragment whose fields are now null.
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
        wechatView.setOnClickListener(null);
        wechatView = null;
        registerView.setOnClickListener(null);
        registerView = null;
    }
}
