/*
 * Finds the recycler view by id, in the activity's decor view or in a given view, and assigns it
 * to WeddingTaskHistoryActivity's recycler field; binding throws if that view is missing or is not
 * an AutoRefreshRecyclerView. unbind clears the field and works once; a second call throws
 * IllegalStateException.
 */
package com.selnoto.android.ui.tool.weddingtask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.AutoRefreshRecyclerView;

public class WeddingTaskHistoryActivity_ViewBinding implements Unbinder {
  private WeddingTaskHistoryActivity target;

  @UiThread
  public WeddingTaskHistoryActivity_ViewBinding(WeddingTaskHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeddingTaskHistoryActivity_ViewBinding(WeddingTaskHistoryActivity target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", AutoRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeddingTaskHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
