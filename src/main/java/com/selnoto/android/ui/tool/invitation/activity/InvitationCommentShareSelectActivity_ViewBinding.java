/*
 * Binds mTvSelect and mRvComment into the selection activity and routes tv_cancel and tv_ok taps
 * to onViewClicked through debounced listeners; unbind clears both fields and listeners and throws
 * if called twice.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationCommentShareSelectActivity_ViewBinding implements Unbinder {
  private InvitationCommentShareSelectActivity target;

  private View tvCancelView;

  private View tvOkView;

  @UiThread
  public InvitationCommentShareSelectActivity_ViewBinding(InvitationCommentShareSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationCommentShareSelectActivity_ViewBinding(final InvitationCommentShareSelectActivity target,
      View source) {
    this.target = target;

    View view;
    target.mTvSelect = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'mTvSelect'", TextView.class);
    target.mRvComment = Utils.findRequiredViewAsType(source, R.id.rv_comment, "field 'mRvComment'", RecyclerView.class);
    // Cancel and OK have no activity fields; they are looked up only to attach click forwarding.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ok, "method 'onViewClicked'");
    tvOkView = view;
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
    InvitationCommentShareSelectActivity target = this.target;
    // Fails on a second call, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSelect = null;
    target.mRvComment = null;

    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    tvOkView.setOnClickListener(null);
    tvOkView = null;
  }
}
