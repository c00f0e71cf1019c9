/*
 * Looks up the fragment's RecyclerView and progress bar in the inflated view and stores them in
 * its fields, failing if either is missing. unbind later nulls both fields.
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

public class TimeInfoAnniversaryFragment_ViewBinding<T extends TimeInfoAnniversaryFragment> implements Unbinder {
	protected T target;

	@UiThread
	public TimeInfoAnniversaryFragment_ViewBinding(T target, View source) {
		this.target = target;

		target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
		target.loadingPB = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'loadingPB'", CircleProgressBar.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// Once unbind has run, target is null, so a second call throws instead of clearing the
		// bindings again.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}

		target.recycler = null;
		target.loadingPB = null;

		this.target = null;
	}
}
