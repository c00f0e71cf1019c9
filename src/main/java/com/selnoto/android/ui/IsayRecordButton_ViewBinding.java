/*
 * Binds IsayRecordButton's views: the constructor looks up iv_record and tv_tips in source, stores
 * them in the target's package-visible fields, and routes clicks on iv_record to target.onClick()
 * through a debouncing listener. unbind clears these references and the listener, and a second
 * call throws.
 */
package com.selnoto.android.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class IsayRecordButton_ViewBinding<T extends IsayRecordButton> implements Unbinder {
    protected T target;

    private View recordView;

    @UiThread
    public IsayRecordButton_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_record, "field 'recordIV' and method 'onClick'");
        target.recordIV = Utils.castView(view, R.id.iv_record, "field 'recordIV'", ImageView.class);
        recordView = view;
        // DebouncingOnClickListener drops clicks that arrive too close together, so rapid taps do
        // not advance the record state machine twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        target.tipsTV = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tipsTV'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind, since target is nulled at the end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recordIV = null;
        target.tipsTV = null;

        recordView.setOnClickListener(null);
        recordView = null;

        this.target = null;
    }
}
