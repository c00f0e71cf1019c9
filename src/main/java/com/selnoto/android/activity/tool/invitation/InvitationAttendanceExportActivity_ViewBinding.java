/*
 * Connects the activity's views to its code. The constructor stores the RecyclerView into mRvGuest
 * and routes clicks on the back and export views to onViewClicked, and unbind undoes all of this.
 * The two views are kept in fields so unbind can detach their listeners.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationAttendanceExportActivity_ViewBinding<T extends InvitationAttendanceExportActivity> implements Unbinder {
    protected T target;

    private View backView;
    private View exportView;

    @UiThread
    public InvitationAttendanceExportActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The required lookups throw if the id is missing from the layout, and the quoted
        // description goes into the error message.
        target.mRvGuest = Utils.findRequiredViewAsType(source, R.id.rv_guest, "field 'mRvGuest'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        backView = view;
        // The debouncing listener ignores a repeat click that arrives before the previous one has
        // been dispatched.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_export, "method 'onViewClicked'");
        exportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Because target is set to null at the end, a second call to unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRvGuest = null;

        backView.setOnClickListener(null);
        backView = null;
        exportView.setOnClickListener(null);
        exportView = null;

        this.target = null;
    }
}
