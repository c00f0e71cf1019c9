/*
 * Fills TimeInfoCostFragment's recycler and loadingPB fields from the inflated view when
 * constructed, using ButterKnife's required lookup, which fails if an id is absent or has the
 * wrong type. unbind clears both fields again.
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

public class TimeInfoCostFragment_ViewBinding implements Unbinder {
  private TimeInfoCostFragment target;

  @UiThread
  public TimeInfoCostFragment_ViewBinding(TimeInfoCostFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.loadingPB = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'loadingPB'", CircleProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeInfoCostFragment target = this.target;
    // target is nulled by the first unbind, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.loadingPB = null;
  }
}
