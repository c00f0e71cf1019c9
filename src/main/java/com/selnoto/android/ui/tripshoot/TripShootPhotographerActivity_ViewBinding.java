/*
 * Binds TripShootPhotographerActivity's view field: the constructor looks up rv_photographer in
 * the given root view and assigns it as a RefreshRecyclerView. unbind clears that field and the
 * stored target, and a second call throws IllegalStateException.
 */
package com.selnoto.android.ui.tripshoot;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.RefreshRecyclerView;

public class TripShootPhotographerActivity_ViewBinding implements Unbinder {
  private TripShootPhotographerActivity target;

  @UiThread
  public TripShootPhotographerActivity_ViewBinding(TripShootPhotographerActivity target) {
    // With no root view given, the lookup starts from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TripShootPhotographerActivity_ViewBinding(TripShootPhotographerActivity target,
      View source) {
    this.target = target;

    target.mRvPhotographer = Utils.findRequiredViewAsType(source, R.id.rv_photographer, "field 'mRvPhotographer'", RefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TripShootPhotographerActivity target = this.target;
    // Clearing target on the first call makes any second unbind fail loudly instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvPhotographer = null;
  }
}
