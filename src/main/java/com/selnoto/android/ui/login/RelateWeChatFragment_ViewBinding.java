/*
 * Wires RelateWeChatFragment to its inflated layout: looks up the mobile field and the Next
 * button, and routes taps on Next and Back to toNext and close. The View references kept here
 * exist only so that unbind can detach those listeners later.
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

public class RelateWeChatFragment_ViewBinding implements Unbinder {
    private RelateWeChatFragment target;

    private View backView;
    private View nextView;

    @UiThread
    public RelateWeChatFragment_ViewBinding(final RelateWeChatFragment target, View source) {
        this.target = target;

        View view;
        // The findRequired lookups fail with the quoted description if the layout lacks the id, so
        // a missing view surfaces at bind time rather than as a later null.
        target.mobileET = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mobileET'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_next, "field 'nextTV' and method 'toNext'");
        target.nextTV = Utils.castView(view, R.id.tv_next, "field 'nextTV'", TextView.class);
        nextView = view;
        // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not call toNext
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toNext();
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
        RelateWeChatFragment target = this.target;
        // Clearing target first makes a second unbind throw instead of silently repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping the fields and listeners leaves the views and the fragment no longer pointing
        // at each other.
        target.mobileET = null;
        target.nextTV = null;

        nextView.setOnClickListener(null);
        nextView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
