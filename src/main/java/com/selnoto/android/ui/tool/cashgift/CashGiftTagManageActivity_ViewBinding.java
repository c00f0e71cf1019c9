/*
 * Connects CashGiftTagManageActivity's two annotated fields to their views in the window's decor
 * view, and clears them again on unbind.
 */
package com.selnoto.android.ui.tool.cashgift;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class CashGiftTagManageActivity_ViewBinding implements Unbinder {
    private CashGiftTagManageActivity target;

    @UiThread
    public CashGiftTagManageActivity_ViewBinding(CashGiftTagManageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * findRequiredViewAsType fails if either id is missing from the given view tree or has a
     * different type.
     */
    @UiThread
    public CashGiftTagManageActivity_ViewBinding(CashGiftTagManageActivity target, View source) {
        this.target = target;

        target.mLayoutNoTag = Utils.findRequiredViewAsType(source, R.id.layout_no_tag, "field 'mLayoutNoTag'", RelativeLayout.class);
        target.mRvTag = Utils.findRequiredViewAsType(source, R.id.rv_label, "field 'mRvTag'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CashGiftTagManageActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutNoTag = null;
        target.mRvTag = null;
    }
}
