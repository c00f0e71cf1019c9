/*
 * Fills LaunchActivity's five view fields by finding their IDs under a source view, failing with a
 * message naming the field if a view is missing or has the wrong type. unbind sets the same fields
 * back to null.
 */
package com.selnoto.android.ui.main.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class LaunchActivity_ViewBinding implements Unbinder {
    private LaunchActivity target;

    @UiThread
    public LaunchActivity_ViewBinding(LaunchActivity target) {
        // Searches from the window's decor view, so this must run after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LaunchActivity_ViewBinding(LaunchActivity target, View source) {
        this.target = target;

        target.tvWait = Utils.findRequiredViewAsType(source, R.id.launch_text, "field 'tvWait'", TextView.class);
        target.ivAD = Utils.findRequiredViewAsType(source, R.id.launch_ad, "field 'ivAD'", ImageView.class);
        target.btnSkip = Utils.findRequiredViewAsType(source, R.id.launch_skip, "field 'btnSkip'", Button.class);
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
        target.tvCopyRight = Utils.findRequiredViewAsType(source, R.id.tv_copyright, "field 'tvCopyRight'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LaunchActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvWait = null;
        target.ivAD = null;
        target.btnSkip = null;
        target.ivLogo = null;
        target.tvCopyRight = null;
    }
}
