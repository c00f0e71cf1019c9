/*
 * Connects DiscoverPostTopicCircleActivity's circleRecycler field to the view with id
 * recycler_circle and clears it again on unbind. The one-argument constructor looks the view up in
 * the activity window's decor view.
 */
package com.selnoto.android.ui.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class DiscoverPostTopicCircleActivity_ViewBinding implements Unbinder {
    private DiscoverPostTopicCircleActivity target;

    @UiThread
    public DiscoverPostTopicCircleActivity_ViewBinding(DiscoverPostTopicCircleActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DiscoverPostTopicCircleActivity_ViewBinding(DiscoverPostTopicCircleActivity target, View source) {
        this.target = target;

        target.circleRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_circle, "field 'circleRecycler'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DiscoverPostTopicCircleActivity target = this.target;
        // A second unbind fails loudly rather than silently, because target is nulled on the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.circleRecycler = null;
    }
}
