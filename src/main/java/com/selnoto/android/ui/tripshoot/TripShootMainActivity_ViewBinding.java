/*
 * Connects TripShootMainActivity to its layout. It fills the seven view fields by ID and wires
 * five clickable views to the activity's onClick, which tells them apart by view ID. unbind undoes
 * both steps, so the views no longer reference or call into the activity.
 */
package com.selnoto.android.ui.tripshoot;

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

public class TripShootMainActivity_ViewBinding implements Unbinder {
	private TripShootMainActivity target;

	/**
	 * Kept so unbind can detach each click listener; nothing else reads these fields.
	 */
	private View viewShowAdvantage;
	private View viewSelectGuestWork;
	private View viewMoreGuestWork;
	private View viewPhotographer;
	private View viewMorePhotographer;

	@UiThread
	public TripShootMainActivity_ViewBinding(TripShootMainActivity target) {
		// The one-argument form searches the activity's whole window, starting from its decor
		// view.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public TripShootMainActivity_ViewBinding(final TripShootMainActivity target, View source) {
		this.target = target;

		target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTips'", TextView.class);
		target.mBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mBanner'", LoopImageViewPager.class);
		target.mBannerDot = Utils.findRequiredViewAsType(source, R.id.banner_dot, "field 'mBannerDot'", PagerDotView.class);
		target.mRvCity = Utils.findRequiredViewAsType(source, R.id.rv_city, "field 'mRvCity'", RecyclerView.class);
		target.mLlGuestWorks = Utils.findRequiredViewAsType(source, R.id.ll_guest_works, "field 'mLlGuestWorks'", ListLinearLayout.class);
		target.mRvPhotographer = Utils.findRequiredViewAsType(source, R.id.rv_photographer, "field 'mRvPhotographer'", RecyclerView.class);
		target.mFlBanner = Utils.findRequiredViewAsType(source, R.id.fl_banner, "field 'mFlBanner'", FrameLayout.class);
		View view;
		// findRequiredView throws if the layout lacks the ID, so all five clickable views must be
		// present.
		view = Utils.findRequiredView(source, R.id.ll_show_advantage, "method 'onClick'");
		viewShowAdvantage = view;
		// After a click, this listener drops further clicks, on any view that uses it, until the
		// main thread runs the reset that click posted. A fast double tap therefore does not open
		// a screen twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		// Each of the following blocks repeats the same lookup and listener for one more view ID.
		view = Utils.findRequiredView(source, R.id.tv_select_guest_work, "method 'onClick'");
		viewSelectGuestWork = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_more_guest_work, "method 'onClick'");
		viewMoreGuestWork = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_photographer, "method 'onClick'");
		viewPhotographer = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_more_photographer, "method 'onClick'");
		viewMorePhotographer = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		TripShootMainActivity target = this.target;
		// A second unbind call fails here because the first one cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTvTips = null;
		target.mBanner = null;
		target.mBannerDot = null;
		target.mRvCity = null;
		target.mLlGuestWorks = null;
		target.mRvPhotographer = null;
		target.mFlBanner = null;

		// Listeners are removed before the references are dropped, so the views stop calling
		// onClick on an unbound activity.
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
	}
}
