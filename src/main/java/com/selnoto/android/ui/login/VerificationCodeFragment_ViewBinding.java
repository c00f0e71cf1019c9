/*
 * Attaches VerificationCodeFragment to its layout: fills descriptionTV, codeET, nextTV and
 * getCodeTV, and sends taps on Next, the resend button and Back to toNext, getVerificationCode and
 * close. The clicked views are held here so that unbind can detach them later.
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

public class VerificationCodeFragment_ViewBinding implements Unbinder {
    private VerificationCodeFragment target;

    private View nextView;
    private View getCodeView;
    private View backView;

    @UiThread
    public VerificationCodeFragment_ViewBinding(final VerificationCodeFragment target, View source) {
        this.target = target;

        View view;
        target.descriptionTV = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'descriptionTV'", TextView.class);
        // codeET and descriptionTV have no handlers, so they are looked up directly as their type
        // and are not kept here.
        target.codeET = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'codeET'", EditText.class);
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
        // Debouncing also applies to resend, on top of getCodeTV being disabled while a request is
        // pending.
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
        VerificationCodeFragment target = this.target;
        // Calling unbind twice throws, since target is set to null just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // All four fields and the three listeners are released, leaving nothing that links the
        // layout back to the fragment.
        target.descriptionTV = null;
        target.codeET = null;
        target.nextTV = null;
        target.getCodeTV = null;

        nextView.setOnClickListener(null);
        nextView = null;
        getCodeView.setOnClickListener(null);
        getCodeView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
