/*
 * Butter Knife binding for PhotographyScenicDetailActivity: the constructor finds the required
 * recycler view in the given root and assigns it to the activity's field, and unbind clears that
 * field and drops the activity reference.
 */
package com.selnoto.android.ui.photography;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class PhotographyScenicDetailActivity_ViewBinding implements Unbinder {
    private PhotographyScenicDetailActivity target;

    @UiThread
    public PhotographyScenicDetailActivity_ViewBinding(PhotographyScenicDetailActivity target) {
        // Uses the window decor view as root, so it must run after setContentView has placed the
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PhotographyScenicDetailActivity_ViewBinding(PhotographyScenicDetailActivity target, View source) {
        this.target = target;

        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotographyScenicDetailActivity target = this.target;
        // target is cleared on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycler = null;
    }
}
