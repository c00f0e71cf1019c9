/*
 * ButterKnife binding for the album list fragment: the constructor assigns its recycler field from
 * the fragment's view, and unbind clears it.
 */
package com.selnoto.android.activity.photography;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.ui.AutoRefreshRecyclerView;

public class PhotographyListAlbumFragment_ViewBinding<T extends PhotographyListAlbumFragment> implements Unbinder {
  protected T target;

  @UiThread
  public PhotographyListAlbumFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws at once if the id is missing or the view is not an AutoRefreshRecyclerView.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", AutoRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Rejects a second unbind, since the first sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recycler = null;

    this.target = null;
  }
}
