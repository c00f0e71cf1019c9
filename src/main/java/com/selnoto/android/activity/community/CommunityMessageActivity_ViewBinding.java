/*
 * Binds and unbinds the recycler field of CommunityMessageActivity. The constructor looks up the
 * required view by id in the source view. unbind clears the field and the target, and a second
 * call throws IllegalStateException.
 */
package com.selnoto.android.activity.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.ui.AutoRefreshRecyclerView;

public class CommunityMessageActivity_ViewBinding<T extends CommunityMessageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CommunityMessageActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", AutoRefreshRecyclerView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recycler = null;

    this.target = null;
  }
}
