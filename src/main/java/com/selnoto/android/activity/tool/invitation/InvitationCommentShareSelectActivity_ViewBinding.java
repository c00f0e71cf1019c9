/*
 * Connects InvitationCommentShareSelectActivity to its layout: it fills the text and list fields,
 * and routes both button clicks to onViewClicked, which tells them apart by view id. unbind undoes
 * all of it and may run only once.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationCommentShareSelectActivity_ViewBinding<T extends InvitationCommentShareSelectActivity> implements Unbinder {
  protected T target;

  private View cancelView;

  private View okView;

  @UiThread
  public InvitationCommentShareSelectActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvSelect = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'mTvSelect'", TextView.class);
    target.mRvComment = Utils.findRequiredViewAsType(source, R.id.rv_comment, "field 'mRvComment'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    // The view is kept so unbind can detach its listener later.
    cancelView = view;
    // Butterknife's DebouncingOnClickListener drops clicks that arrive in quick succession, so one
    // tap cannot finish the screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ok, "method 'onViewClicked'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvSelect = null;
    target.mRvComment = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;

    this.target = null;
  }
}
