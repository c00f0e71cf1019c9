/*
 * Connects a NearbySearchDialog to the views in its layout and detaches it again. The constructor
 * looks up the keyword field, the result list and the clear icon by id and stores them in the
 * target's fields. It then puts click listeners on the clear icon, the root layout and the cancel
 * text, and each one forwards to target.onViewClicked. unbind reverses all of this, and calling it
 * a second time throws.
 */
package com.selnoto.android.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.ui.RefreshRecyclerView;

public class NearbySearchDialog_ViewBinding<T extends NearbySearchDialog> implements Unbinder {
    protected T target;

    /**
     * These three views are kept only so unbind can remove the listeners set on them; the root and
     * cancel views have no field in the target.
     */
    private View viewClear;

    private View viewRoot;

    private View viewCancel;

    @UiThread
    public NearbySearchDialog_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.keywordET = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'keywordET'", EditText.class);
        target.resultRV = Utils.findRequiredViewAsType(source, R.id.rv_result, "field 'resultRV'", RefreshRecyclerView.class);
        // The clear icon is looked up once and used both for the mIvClear field and for a click
        // listener; the description string appears only in the exception thrown when the id is
        // missing from source.
        view = Utils.findRequiredView(source, R.id.iv_clear, "field 'mIvClear' and method 'onViewClicked'");
        target.mIvClear = Utils.castView(view, R.id.iv_clear, "field 'mIvClear'", ImageView.class);
        viewClear = view;
        // DebouncingOnClickListener filters out rapid repeat clicks before it calls doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_root, "method 'onViewClicked'");
        viewRoot = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
        viewCancel = view;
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
        // target is null only after an earlier unbind, so a second call throws here instead of
        // touching the already-cleared view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.keywordET = null;
        target.resultRV = null;
        target.mIvClear = null;

        viewClear.setOnClickListener(null);
        viewClear = null;
        viewRoot.setOnClickListener(null);
        viewRoot = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;

        this.target = null;
    }
}
