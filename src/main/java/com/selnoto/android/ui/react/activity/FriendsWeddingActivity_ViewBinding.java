/*
 * Fills FriendsWeddingActivity's mFlRoot with the fl_root FrameLayout and clears it again on
 * unbind. When only the activity is given, the view is looked up from its decor view.
 */
package com.selnoto.android.ui.react.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class FriendsWeddingActivity_ViewBinding implements Unbinder {

    private FriendsWeddingActivity target;

    @UiThread
    public FriendsWeddingActivity_ViewBinding(FriendsWeddingActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public FriendsWeddingActivity_ViewBinding(FriendsWeddingActivity target, View source) {
        this.target = target;

        // The lookup throws when the layout has no fl_root view of that type.
        target.mFlRoot = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'mFlRoot'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FriendsWeddingActivity target = this.target;

        // A second unbind throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mFlRoot = null;
    }
}
