/*
 * Wires the scenic fragment's recycler for ButterKnife: the constructor finds R.id.recycler in the
 * inflated view and assigns it to the fragment, and unbind nulls that field and the stored target.
 * A second unbind throws, because the target is already cleared.
 */
package com.selnoto.android.ui.photography;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class PhotographyListScenicFragment_ViewBinding implements Unbinder {
  private PhotographyListScenicFragment target;

  @UiThread
  public PhotographyListScenicFragment_ViewBinding(PhotographyListScenicFragment target,
      View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    PhotographyListScenicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
