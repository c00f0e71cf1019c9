/*
 * Binds LoginByVerificationCodeFragment to its layout. It assigns the number field and the Next
 * button, and forwards clicks on Next and close to toNext and close through debouncing listeners.
 * unbind clears those fields and listeners once and throws if it is called again.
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

public class LoginByVerificationCodeFragment_ViewBinding implements Unbinder {
    private LoginByVerificationCodeFragment target;

    private View nextView;
    private View closeView;

    @UiThread
    public LoginByVerificationCodeFragment_ViewBinding(final LoginByVerificationCodeFragment target, View source) {
        this.target = target;

        target.mobileET = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mobileET'", EditText.class);
        View view;
        // The Next view is both a field and a click target, so it is found once and then cast.
        view = Utils.findRequiredView(source, R.id.tv_next, "field 'nextTV' and method 'toNext'");
        target.nextTV = Utils.castView(view, R.id.tv_next, "field 'nextTV'", TextView.class);
        nextView = view;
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
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginByVerificationCodeFragment target = this.target;
        // Nulling target before clearing makes a repeated unbind throw instead of touching views
        // that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mobileET = null;
        target.nextTV = null;

        nextView.setOnClickListener(null);
        nextView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
