/*
 * Connects the views and click handlers of InvitationSettingActivity to its layout. The
 * constructor looks up the required views by id and stores them in the activity's fields. It wires
 * btn_delete and tv_update_info to onViewClicked through debounced listeners and keeps those two
 * views so their listeners can be removed later. unbind clears the fields and listeners and may
 * run only once; a second call throws IllegalStateException because target is already null.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationSettingActivity_ViewBinding<T extends InvitationSettingActivity> implements Unbinder {
	protected T target;

	private View viewBtnDelete;

	private View viewTvUpdateInfo;

	@UiThread
	public InvitationSettingActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		target.mRvAnimation = Utils.findRequiredViewAsType(source, R.id.rv_animation, "field 'mRvAnimation'", RecyclerView.class);
		target.mScOpenPresentStatistics = Utils.findRequiredViewAsType(source, R.id.sc_close_present_statistics, "field 'mScOpenPresentStatistics'", SwitchCompat.class);
		view = Utils.findRequiredView(source, R.id.btn_delete, "method 'onViewClicked'");
		viewBtnDelete = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClicked(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_update_info, "method 'onViewClicked'");
		viewTvUpdateInfo = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClicked(clicked);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mRvAnimation = null;
		target.mScOpenPresentStatistics = null;

		viewBtnDelete.setOnClickListener(null);
		viewBtnDelete = null;
		viewTvUpdateInfo.setOnClickListener(null);
		viewTvUpdateInfo = null;

		this.target = null;
	}
}
