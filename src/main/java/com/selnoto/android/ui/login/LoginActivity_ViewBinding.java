/*
 * Binds LoginActivity's root frame by id, searching the decor view when no source view is given.
 * unbind clears the field and throws if the bindings were already cleared.
 */
package com.selnoto.android.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // The decor view spans the whole window, so fl_root is found anywhere in the content
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        target.rootFl = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'rootFl'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootFl = null;
    }
}
