/*
 * Binds the fragment's recycler and loading indicator from an inflated view, and clears them again
 * on unbind. The constructor looks up each required view by id and expected type. unbind nulls
 * both fields and the target.
 */
package com.selnoto.android.activity.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.CircleProgressBar;

public class TimeInfoCostFragment_ViewBinding<T extends TimeInfoCostFragment> implements Unbinder {
    protected T target;

    @UiThread
    public TimeInfoCostFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
        target.loadingPB = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'loadingPB'", CircleProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.recycler = null;
        target.loadingPB = null;

        // With the target cleared, any later call to unbind throws instead of touching the
        // fragment.
        this.target = null;
    }
}
