/*
 * Binds the activity's views by id to its fields and routes taps on tv_ok to onViewClicked through
 * a debouncing listener. unbind reverses this by clearing the fields and the listener.
 */
package com.selnoto.android.ui.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

/**
 * Holds the target until unbind, and unbind uses that reference to detect a second call.
 */
public class DiscoverPostWeddingPhotoActivity_ViewBinding implements Unbinder {
    private DiscoverPostWeddingPhotoActivity target;

    /**
     * Kept only so that unbind can remove the click listener it set.
     */
    private View okView;

    @UiThread
    public DiscoverPostWeddingPhotoActivity_ViewBinding(DiscoverPostWeddingPhotoActivity target) {
        // For an activity, views are looked up from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DiscoverPostWeddingPhotoActivity_ViewBinding(final DiscoverPostWeddingPhotoActivity target, View source) {
        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        // The tv_ok view serves both as the mTvOk field and as the click source.
        view = Utils.findRequiredView(source, R.id.tv_ok, "field 'mTvOk' and method 'onViewClicked'");
        target.mTvOk = Utils.castView(view, R.id.tv_ok, "field 'mTvOk'", TextView.class);
        okView = view;
        // DebouncingClickListener forwards the click to onViewClicked through doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mEtDesc = Utils.findRequiredViewAsType(source, R.id.et_desc, "field 'mEtDesc'", EditText.class);
        target.mEtLocation = Utils.findRequiredViewAsType(source, R.id.et_location, "field 'mEtLocation'", EditText.class);
        target.mEtCost = Utils.findRequiredViewAsType(source, R.id.et_cost, "field 'mEtCost'", EditText.class);
        target.mRvPhoto = Utils.findRequiredViewAsType(source, R.id.rv_photo, "field 'mRvPhoto'", RecyclerView.class);
        target.mFlTitle = Utils.findRequiredViewAsType(source, R.id.fl_title, "field 'mFlTitle'", FrameLayout.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DiscoverPostWeddingPhotoActivity target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mTvOk = null;
        target.mEtDesc = null;
        target.mEtLocation = null;
        target.mEtCost = null;
        target.mRvPhoto = null;
        target.mFlTitle = null;
        target.mTvTitle = null;

        // Removing the listener drops the anonymous listener's reference to the activity.
        okView.setOnClickListener(null);
        okView = null;
    }
}
