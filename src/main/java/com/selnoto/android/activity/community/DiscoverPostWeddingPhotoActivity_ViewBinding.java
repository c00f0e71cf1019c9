/*
 * Connects DiscoverPostWeddingPhotoActivity's annotated fields to the views in the given source by
 * resource id and routes taps on the submit text to onViewClicked. The constructor performs all
 * lookups at once, failing for any required view that is missing or of the wrong type. unbind
 * reverses this by clearing each field and the click listener, and may be called only once.
 */
package com.selnoto.android.activity.community;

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

public class DiscoverPostWeddingPhotoActivity_ViewBinding<T extends DiscoverPostWeddingPhotoActivity> implements Unbinder {
    protected T target;

    /**
     * Kept separately from the target's field so unbind can still detach the listener after the
     * field is cleared.
     */
    private View viewTvOk;

    @UiThread
    public DiscoverPostWeddingPhotoActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.tv_ok, "field 'mTvOk' and method 'onViewClicked'");
        target.mTvOk = Utils.castView(view, R.id.tv_ok, "field 'mTvOk'", TextView.class);
        viewTvOk = view;
        // The debouncing listener suppresses rapid repeated taps before forwarding the click to
        // onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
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
        T target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mToolbar = null;
        target.mTvOk = null;
        target.mEtDesc = null;
        target.mEtLocation = null;
        target.mEtCost = null;
        target.mRvPhoto = null;
        target.mFlTitle = null;
        target.mTvTitle = null;

        // Detaching the listener drops the reference back to the activity held by the anonymous
        // click handler.
        viewTvOk.setOnClickListener(null);
        viewTvOk = null;

        this.target = null;
    }
}
