/*
 * Looks up the recycler view in the given root and assigns it to the activity's field, then clears
 * that field on unbind.
 */
package com.selnoto.android.ui.tool.weddingtask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class WeddingTaskSelectMemberActivity_ViewBinding<T extends WeddingTaskSelectMemberActivity> implements Unbinder {
  protected T target;

  @UiThread
  public WeddingTaskSelectMemberActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id, or if that view is not a RecyclerView.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding a second time throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recycler = null;

    this.target = null;
  }
}
