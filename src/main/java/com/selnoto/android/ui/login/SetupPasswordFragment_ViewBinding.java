/*
 * Connects SetupPasswordFragment to its layout: assigns the description, password field, eye icon,
 * Skip and Next views, and hooks the eye icon, Next, Skip and Back to switchVisibility, next, skip
 * and close. Each clickable view is also kept in a field here only so that unbind can remove its
 * listener.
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

public class SetupPasswordFragment_ViewBinding implements Unbinder {
    private SetupPasswordFragment target;

    private View visibilityView;
    private View nextView;
    private View skipView;
    private View backView;

    @UiThread
    public SetupPasswordFragment_ViewBinding(final SetupPasswordFragment target, View source) {
        this.target = target;

        View view;
        target.descriptionTV = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'descriptionTV'", TextView.class);
        target.passwordET = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'passwordET'", EditText.class);
        // One lookup serves both the visibilityIV field and its click handler; the description
        // string names both, so a missing id reports both uses.
        view = Utils.findRequiredView(source, R.id.iv_visibility, "field 'visibilityIV' and method 'switchVisibility'");
        target.visibilityIV = Utils.castView(view, R.id.iv_visibility, "field 'visibilityIV'", ImageView.class);
        visibilityView = view;
        // Debounced, so a quick double tap on the eye icon toggles the masking once rather than
        // flipping it back.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.switchVisibility();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_next, "field 'nextTV' and method 'next'");
        target.nextTV = Utils.castView(view, R.id.tv_next, "field 'nextTV'", TextView.class);
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.next();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_skip, "field 'skipTV' and method 'skip'");
        target.skipTV = Utils.castView(view, R.id.tv_skip, "field 'skipTV'", TextView.class);
        skipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.skip();
            }
        });
        // Back has no field on the fragment, only a handler, so it is found with findRequiredView
        // alone.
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
        SetupPasswordFragment target = this.target;
        // unbind may run only once: target is nulled right after this check, so a second call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields are cleared and the listeners removed so that the views and the fragment no
        // longer point at each other after unbind.
        target.descriptionTV = null;
        target.passwordET = null;
        target.visibilityIV = null;
        target.nextTV = null;
        target.skipTV = null;

        visibilityView.setOnClickListener(null);
        visibilityView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        skipView.setOnClickListener(null);
        skipView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
