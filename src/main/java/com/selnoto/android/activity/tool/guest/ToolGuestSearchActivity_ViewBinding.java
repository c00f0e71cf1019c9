/*
 * Connects the activity's view fields and its click handler to views in a layout, in the form
 * ButterKnife.bind looks up for this class. The constructor assigns the four view fields, failing
 * if a required view is missing, and sends clicks on the clear icon and the cancel text to the
 * activity's onClick. unbind undoes this, nulling the fields and the listeners, and may run only
 * once.
 */
package com.selnoto.android.activity.tool.guest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class ToolGuestSearchActivity_ViewBinding<T extends ToolGuestSearchActivity> implements Unbinder {
	protected T target;

	/**
	 * Kept so unbind can remove the click listeners later.
	 */
	private View clearButton;
	private View cancelButton;

	@UiThread
	public ToolGuestSearchActivity_ViewBinding(final T target, View source) {
		this.target = target;

		target.mEtContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'mEtContent'", EditText.class);
		target.mRvResult = Utils.findRequiredViewAsType(source, R.id.rv_result, "field 'mRvResult'", RecyclerView.class);
		target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
		// The clear icon is both a bound field and a click source, so it is found once, stored in
		// clearButton, then cast to ImageView.
		target.mIvClear = Utils.castView(clearButton = Utils.findRequiredView(source, R.id.iv_clear, "field 'mIvClear' and method 'onClick'"), R.id.iv_clear, "field 'mIvClear'", ImageView.class);
		// Forwards to the activity's onClick while ignoring rapid repeated clicks.
		clearButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		cancelButton = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
		cancelButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	@CallSuper
	@Override
	public void unbind() {
		T target = this.target;
		// A second unbind throws, because the first one nulled target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mEtContent = null;
		target.mRvResult = null;
		target.mRefreshLayout = null;
		target.mIvClear = null;

		clearButton.setOnClickListener(null);
		clearButton = null;
		cancelButton.setOnClickListener(null);
		cancelButton = null;

		this.target = null;
	}
}
