/*
 * Binds the five views that WeddingTaskPostActivity reads into its fields by id, with no click
 * handling, and clears them again on unbind. Each lookup throws if the id is missing from source
 * or the view found has another type.
 */
package com.selnoto.android.activity.tool.weddingtask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class WeddingTaskPostActivity_ViewBinding<T extends WeddingTaskPostActivity> implements Unbinder {
  /**
   * Holds the bound activity until unbind; null afterwards marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public WeddingTaskPostActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted strings only name the field in the error thrown for a missing or mistyped view.
    target.groupRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_group, "field 'groupRecycler'", RecyclerView.class);
    target.groupTV = Utils.findRequiredViewAsType(source, R.id.tv_group, "field 'groupTV'", TextView.class);
    target.timeBgIV = Utils.findRequiredViewAsType(source, R.id.iv_time, "field 'timeBgIV'", ImageView.class);
    target.timeTV = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'timeTV'", TextView.class);
    target.contentET = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'contentET'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time fails here rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.groupRecycler = null;
    target.groupTV = null;
    target.timeBgIV = null;
    target.timeTV = null;
    target.contentET = null;

    this.target = null;
  }
}
