/*
 * Connects PhotographyListAlbumFragment's recycler field to the view with that id inside the given
 * root, and unbind sets it back to null. The stored target is cleared on the first unbind, so a
 * second call throws IllegalStateException.
 */
package com.selnoto.android.ui.photography;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.AutoRefreshRecyclerView;

public class PhotographyListAlbumFragment_ViewBinding implements Unbinder {
  private PhotographyListAlbumFragment target;

  @UiThread
  public PhotographyListAlbumFragment_ViewBinding(PhotographyListAlbumFragment target,
      View source) {
    this.target = target;

    // Fails if the recycler id is missing or is not an AutoRefreshRecyclerView; the quoted name
    // only labels that error.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", AutoRefreshRecyclerView.class);
  }

  @Override
@CallSuper
  public void unbind() {
    PhotographyListAlbumFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
