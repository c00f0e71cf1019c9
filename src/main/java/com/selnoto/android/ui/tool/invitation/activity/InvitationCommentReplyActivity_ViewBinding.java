/*
 * Connects InvitationCommentReplyActivity's input field and click handler to its layout: the
 * constructor finds et_reply and gives iv_reply and rl_root debouncing listeners that call
 * onViewClicked with the clicked view.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationCommentReplyActivity_ViewBinding implements Unbinder {
  private InvitationCommentReplyActivity target;

  private View replyView;

  private View rootView;

  @UiThread
  public InvitationCommentReplyActivity_ViewBinding(InvitationCommentReplyActivity target) {
    // Searches from the decor view, so setContentView must come first, as it does in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationCommentReplyActivity_ViewBinding(final InvitationCommentReplyActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks any of these IDs.
    target.etReply = Utils.findRequiredViewAsType(source, R.id.et_reply, "field 'etReply'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_reply, "method 'onViewClicked'");
    replyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_root, "method 'onViewClicked'");
    rootView = view;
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
    InvitationCommentReplyActivity target = this.target;
    // Nulling target first makes a second unbind throw; after that, the field and both listeners
    // are cleared so the views no longer reference the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etReply = null;

    replyView.setOnClickListener(null);
    replyView = null;
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
