/*
 * Binds the six view fields of TripShootGuestWorkDetailFragment. The constructor looks up each ID
 * in the given view tree and casts the view to the field's type, and unbind nulls the fields
 * again.
 */
package com.selnoto.android.ui.tripshoot;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.PullToZoomScrollView;

public class TripShootGuestWorkDetailFragment_ViewBinding implements Unbinder {
	private TripShootGuestWorkDetailFragment target;

	@UiThread
	public TripShootGuestWorkDetailFragment_ViewBinding(TripShootGuestWorkDetailFragment target, View source) {
		this.target = target;

		// Each lookup throws if the ID is missing from source or the view has a different type, so
		// the layout must contain all six views.
		target.contentSV = Utils.findRequiredViewAsType(source, R.id.sv_content, "field 'contentSV'", PullToZoomScrollView.class);
		target.enNameTV = Utils.findRequiredViewAsType(source, R.id.tv_en_name, "field 'enNameTV'", TextView.class);
		target.nameTV = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameTV'", TextView.class);
		target.issueNumberTV = Utils.findRequiredViewAsType(source, R.id.tv_issue_number, "field 'issueNumberTV'", TextView.class);
		target.imageLL = Utils.findRequiredViewAsType(source, R.id.ll_image, "field 'imageLL'", LinearLayout.class);
		target.moreTV = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'moreTV'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		TripShootGuestWorkDetailFragment target = this.target;
		// Clearing target first makes a second unbind call fail here instead of running twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.contentSV = null;
		target.enNameTV = null;
		target.nameTV = null;
		target.issueNumberTV = null;
		target.imageLL = null;
		target.moreTV = null;
	}
}
