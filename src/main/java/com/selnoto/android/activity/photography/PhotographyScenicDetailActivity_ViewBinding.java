/*
 * Butter Knife binding: it looks up the activity's RecyclerView in the source view and assigns it
 * to the target, and unbind later clears both the field and the stored target.
 */
package com.selnoto.android.activity.photography;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class PhotographyScenicDetailActivity_ViewBinding<T extends PhotographyScenicDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PhotographyScenicDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Butter Knife's required lookup throws when the id is absent or the view has another type.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @CallSuper @Override
  public void unbind() {
    T target = this.target;
    // Because the target is cleared below, a second unbind call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recycler = null;

    this.target = null;
  }
}
