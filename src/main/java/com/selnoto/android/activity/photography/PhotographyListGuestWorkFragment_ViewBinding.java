/*
 * Binds the recycler view into PhotographyListGuestWorkFragment. The constructor looks up
 * R.id.recycler in the source view and assigns it to the fragment. unbind clears that field and
 * the stored target.
 */
package com.selnoto.android.activity.photography;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.ui.AutoRefreshRecyclerView;

public class PhotographyListGuestWorkFragment_ViewBinding<T extends PhotographyListGuestWorkFragment>
		implements Unbinder {
	protected T target;

	@UiThread
	public PhotographyListGuestWorkFragment_ViewBinding(T target, View source) {
		this.target = target;
		target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", AutoRefreshRecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A cleared target marks an earlier unbind, so a second call throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target.recycler = null;

		this.target = null;
	}
}
