/*
 * Connects FindPasswordFragment's annotated fields and click handlers to its inflated view. The
 * constructor looks up the mobile field, the next button and the back button, and keeps the two
 * clickable views so unbind can detach their debouncing listeners. unbind nulls the target's view
 * fields and may run only once.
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

public class FindPasswordFragment_ViewBinding implements Unbinder {
    private FindPasswordFragment target;

    private View nextView;
    private View closeView;

    @UiThread
    public FindPasswordFragment_ViewBinding(FindPasswordFragment target, View source) {
        this.target = target;

        // A required lookup throws an exception naming the field when the id is absent from the
        // layout, so a layout change fails at bind time rather than later.
        target.mobileET = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mobileET'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_next, "field 'nextTV' and method 'toNext'");
        target.nextTV = Utils.castView(view, R.id.tv_next, "field 'nextTV'", TextView.class);
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toNext();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'close'");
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
        FindPasswordFragment target = this.target;
        // A second unbind throws because target was nulled by the first.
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
