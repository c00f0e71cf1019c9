/*
 * Fills and clears the single bound recycler field of WeddingTaskHistoryActivity. The constructor
 * sets it from the source view by its layout id, and a() sets it back to null once.
 */
package com.selnoto.android.activity.tool.weddingtask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.ui.AutoRefreshRecyclerView;

public class WeddingTaskHistoryActivity_ViewBinding<T extends WeddingTaskHistoryActivity> implements Unbinder {
    protected T target;

    @UiThread
    public WeddingTaskHistoryActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The recycler is bound as the raw AutoRefreshRecyclerView class, so the field's type
        // argument is not checked here.
        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", AutoRefreshRecyclerView.class);
    }

    @Override
    @CallSuper
    public void a() {
        T target = this.target;
        // Calling a() again after it has already cleared the field throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recycler = null;

        this.target = null;
    }
}
