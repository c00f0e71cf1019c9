/*
 * Binds the circle list field of DiscoverPostTopicCircleActivity to its view and clears it on
 * unbind; the constructor fails if the layout lacks that id or it is not a RecyclerView.
 */
package com.selnoto.android.activity.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class DiscoverPostTopicCircleActivity_ViewBinding<T extends DiscoverPostTopicCircleActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DiscoverPostTopicCircleActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.circleRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_circle, "field 'circleRecycler'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target reference is dropped at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.circleRecycler = null;

    this.target = null;
  }
}
