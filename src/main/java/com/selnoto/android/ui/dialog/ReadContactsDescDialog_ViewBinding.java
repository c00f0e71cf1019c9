/*
 * Binds a ReadContactsDescDialog to its layout by putting debounced click listeners on the
 * read-contacts button and the close icon, both forwarding to target.onViewClicked. No target
 * fields are set, since the dialog declares no bound views, and unbind only removes the two
 * listeners.
 */
package com.selnoto.android.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class ReadContactsDescDialog_ViewBinding<T extends ReadContactsDescDialog> implements Unbinder {
    protected T target;

    private View viewReadContacts;

    private View viewClose;

    @UiThread
    public ReadContactsDescDialog_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if either id is missing from source, so the layout must contain
        // both views.
        view = Utils.findRequiredView(source, R.id.btn_read_contacts, "method 'onViewClicked'");
        viewReadContacts = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
        viewClose = view;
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
        // A second unbind throws here rather than failing later on the already-null view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        viewReadContacts.setOnClickListener(null);
        viewReadContacts = null;
        viewClose.setOnClickListener(null);
        viewClose = null;

        this.target = null;
    }
}
