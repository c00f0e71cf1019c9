/*
 * Binds a PermissionDialog to its layout. mTvContent is filled from tv_content. The cancel text
 * and the go-to-settings text both get debounced listeners that forward to target.onViewClicked,
 * which tells them apart by view id. unbind clears the field and both listeners, and it throws if
 * it is called twice.
 */
package com.selnoto.android.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class PermissionDialog_ViewBinding<T extends PermissionDialog> implements Unbinder {
    protected T target;

    /**
     * Held only so unbind can detach the listeners; the target has no fields for these two views.
     */
    private View viewCancel;

    private View viewToSetting;

    @UiThread
    public PermissionDialog_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_to_setting, "method 'onViewClicked'");
        viewToSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is null only after a previous unbind, so this check makes unbind a one-shot call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvContent = null;

        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewToSetting.setOnClickListener(null);
        viewToSetting = null;

        this.target = null;
    }
}
