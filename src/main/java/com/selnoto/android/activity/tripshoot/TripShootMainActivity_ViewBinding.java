/*
 * Generated-style ButterKnife binding for TripShootMainActivity that copies seven required views
 * from the inflated layout into the activity's fields and routes clicks on five more views to the
 * activity's single onClick. The constructor must run on the UI thread after the layout is
 * inflated. unbind reverses all of this exactly once, and a second call throws.
 */
package com.selnoto.android.activity.tripshoot;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;
import com.selnoto.android.widget.ListLinearLayout;
import com.selnoto.android.widget.LoopImageViewPager;

public class TripShootMainActivity_ViewBinding<T extends TripShootMainActivity> implements Unbinder {
    protected T target;
    /**
     * These click views are kept here rather than on the target only so that unbind can detach
     * their listeners later.
     */
    private View viewShowAdvantage;
    private View viewSelectGuestWork;
    private View viewMoreGuestWork;
    private View viewPhotographer;
    private View viewMorePhotographer;

    @UiThread
    public TripShootMainActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Each lookup fails with the quoted field description if the id is absent or the view is
        // not of the given class, so a layout missing any of these ids breaks construction.
        target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTips'", TextView.class);
        target.mBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mBanner'", LoopImageViewPager.class);
        target.mBannerDot = Utils.findRequiredViewAsType(source, R.id.banner_dot, "field 'mBannerDot'", PagerDotView.class);
        target.mRvCity = Utils.findRequiredViewAsType(source, R.id.rv_city, "field 'mRvCity'", RecyclerView.class);
        target.mLlGuestWorks = Utils.findRequiredViewAsType(source, R.id.ll_guest_works, "field 'mLlGuestWorks'", ListLinearLayout.class);
        target.mRvPhotographer = Utils.findRequiredViewAsType(source, R.id.rv_photographer, "field 'mRvPhotographer'", RecyclerView.class);
        target.mFlBanner = Utils.findRequiredViewAsType(source, R.id.fl_banner, "field 'mFlBanner'", FrameLayout.class);
        // All five clickable views call the same target.onClick, so the activity has to tell them
        // apart by the clicked view's id.
        viewShowAdvantage = Utils.findRequiredView(source, R.id.ll_show_advantage, "method 'onClick'");
        // DebouncingOnClickListener calls doClick only for the first click in a burst, so a fast
        // double tap reaches onClick once.
        viewShowAdvantage.setOnClickListener(new DebouncingOnClickListener() {
                                              @Override
                                              public void doClick(View v) {
                                                  target.onClick(v);
                                              }
                                          }
        );
        viewSelectGuestWork = Utils.findRequiredView(source, R.id.tv_select_guest_work, "method 'onClick'");
        viewSelectGuestWork.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        viewMoreGuestWork = Utils.findRequiredView(source, R.id.tv_more_guest_work, "method 'onClick'");
        viewMoreGuestWork.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        viewPhotographer = Utils.findRequiredView(source, R.id.tv_photographer, "method 'onClick'");
        viewPhotographer.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        viewMorePhotographer = Utils.findRequiredView(source, R.id.tv_more_photographer, "method 'onClick'");
        viewMorePhotographer.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is read into a local first so the null check and the clearing below work on
        // the same reference.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }


        target.mTvTips = null;
        target.mBanner = null;
        target.mBannerDot = null;
        target.mRvCity = null;
        target.mLlGuestWorks = null;
        target.mRvPhotographer = null;
        target.mFlBanner = null;

        // Removing the listener drops the anonymous class's hold on target as well as the view
        // reference, so the activity is not kept alive through these views.
        viewShowAdvantage.setOnClickListener(null);
        viewShowAdvantage = null;
        viewSelectGuestWork.setOnClickListener(null);
        viewSelectGuestWork = null;
        viewMoreGuestWork.setOnClickListener(null);
        viewMoreGuestWork = null;
        viewPhotographer.setOnClickListener(null);
        viewPhotographer = null;
        viewMorePhotographer.setOnClickListener(null);
        viewMorePhotographer = null;

        // target is cleared last; a later unbind then hits the null check and throws instead of
        // touching views twice.
        this.target = null;
    }
}
