/*
 * Binds the activity's no-tag layout and tag list fields to views found by id in a source view,
 * and clears them again on unbind.
 */
package com.selnoto.android.activity.tool.cashgift;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class CashGiftTagManageActivity_ViewBinding<T extends CashGiftTagManageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CashGiftTagManageActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mLayoutNoTag = Utils.findRequiredViewAsType(source, R.id.layout_no_tag, "field 'mLayoutNoTag'", RelativeLayout.class);
    target.mRvTag = Utils.findRequiredViewAsType(source, R.id.rv_label, "field 'mRvTag'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind fails at once because target is already null after the first.
    if(target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLayoutNoTag = null;
    target.mRvTag = null;

    this.target = null;
  }
}
