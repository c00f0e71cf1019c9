/*
 * Binds LoginActivity's root frame layout from the given view into rootFl, and throws if the
 * layout is absent. unbind clears that field and the target, and a second unbind throws.
 */
package com.selnoto.android.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
    protected T target;

    @UiThread
    public LoginActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.rootFl = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'rootFl'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.rootFl = null;

        this.target = null;
    }
}
