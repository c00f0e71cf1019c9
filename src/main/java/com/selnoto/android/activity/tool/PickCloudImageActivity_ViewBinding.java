/*
 * Binds the activity's three annotated view fields to views found in a source view, and sets them
 * back to null on unbind.
 */
package com.selnoto.android.activity.tool;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class PickCloudImageActivity_ViewBinding<T extends PickCloudImageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PickCloudImageActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing, and the typed lookups also check the view's class.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.ll_empty, "field 'emptyView'");
    target.localAlbum = Utils.findRequiredViewAsType(source, R.id.btn_to_local, "field 'localAlbum'", Button.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recycler = null;
    target.emptyView = null;
    target.localAlbum = null;

    this.target = null;
  }
}
