/*
 * Connects InvitationCommentActivity's @BindView fields and its @OnClick method to the views in
 * its layout. The constructor finds each view by ID under the given root and assigns the three
 * fields. It also gives fl_share and btn_share_invitation a debouncing listener that calls
 * onViewClicked, and unbind reverses all of this and may run only once.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationCommentActivity_ViewBinding implements Unbinder {
  private InvitationCommentActivity target;

  private View flShareView;

  private View shareInvitationView;

  @UiThread
  public InvitationCommentActivity_ViewBinding(InvitationCommentActivity target) {
    // The one-argument form searches from the window's decor view, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationCommentActivity_ViewBinding(final InvitationCommentActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and its typed forms throw if the ID is missing, naming the field or method
    // in the message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_comment, "field 'recyclerView'", RecyclerView.class);
    target.llyEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llyEmpty'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.fl_share, "field 'flShare' and method 'onViewClicked'");
    target.flShare = Utils.castView(view, R.id.fl_share, "field 'flShare'", FrameLayout.class);
    flShareView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before the current one has been
    // handled, so a quick double tap does not open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share_invitation, "method 'onViewClicked'");
    shareInvitationView = view;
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
    InvitationCommentActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.llyEmpty = null;
    target.flShare = null;

    flShareView.setOnClickListener(null);
    flShareView = null;
    shareInvitationView.setOnClickListener(null);
    shareInvitationView = null;
  }
}
