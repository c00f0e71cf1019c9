/*
 * Binds the activity's recycler, empty view and local-album button by id from a root view, failing
 * at once if any required view is missing. unbind nulls those fields again.
 */
package com.selnoto.android.ui.tool;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class PickCloudImageActivity_ViewBinding implements Unbinder {
  private PickCloudImageActivity target;

  @UiThread
  public PickCloudImageActivity_ViewBinding(PickCloudImageActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PickCloudImageActivity_ViewBinding(PickCloudImageActivity target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.ll_empty, "field 'emptyView'");
    target.localAlbum = Utils.findRequiredViewAsType(source, R.id.btn_to_local, "field 'localAlbum'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PickCloudImageActivity target = this.target;
    // Clearing target first means a second unbind call throws instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.emptyView = null;
    target.localAlbum = null;
  }
}
