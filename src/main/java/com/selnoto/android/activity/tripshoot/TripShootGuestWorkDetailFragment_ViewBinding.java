/*
 * Connects the detail fragment to its layout. The constructor looks up each required view by id in
 * the source view, checks it is of the expected type, and assigns it to the fragment's
 * package-visible field. unbind nulls every one of those fields and drops the target.
 */
package com.selnoto.android.activity.tripshoot;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.ui.PullToZoomScrollView;

public class TripShootGuestWorkDetailFragment_ViewBinding<T extends TripShootGuestWorkDetailFragment> implements Unbinder {
  protected T target;

  @UiThread
  public TripShootGuestWorkDetailFragment_ViewBinding(T target, View source) {
    this.target = target;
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
    T target = this.target;
    // A second unbind finds the target already null and throws instead of clearing the fields
    // again.
    if(this.target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      target.contentSV = null;
      target.enNameTV = null;
      target.nameTV = null;
      target.issueNumberTV = null;
      target.imageLL = null;
      target.moreTV = null;
      this.target = null;
    }
  }
}
