/*
 * Wires the two @BindView fields of TimeInfoTaskFragment to views found in the given root view,
 * and clears them again on unbind. ButterKnife.bind in onViewCreated runs this wiring before the
 * fragment uses the views.
 */
package com.selnoto.android.ui.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.CircleProgressBar;

public class TimeInfoTaskFragment_ViewBinding implements Unbinder {
  private TimeInfoTaskFragment target;

  @UiThread
  public TimeInfoTaskFragment_ViewBinding(TimeInfoTaskFragment target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given type.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.loadingPB = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'loadingPB'", CircleProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeInfoTaskFragment target = this.target;
    // A second unbind throws because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.loadingPB = null;
  }
}
