package com.selnoto.android.activity.photography;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

/**
 * Binds the grid's RecyclerView into PhotographyListScenicFragment. The constructor looks up
 * R.id.recycler in the source view. unbind nulls that field and the target, so a repeated unbind
 * fails.
 */
public class PhotographyListScenicFragment_ViewBinding<T extends PhotographyListScenicFragment>
		implements Unbinder {
	protected T target;

	@UiThread
	public PhotographyListScenicFragment_ViewBinding(T target, View source) {
		this.target = target;
		target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind finds the target already cleared and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target.recycler = null;

		this.target = null;
	}
}
