/*
 * Binds TimeMomentReplyActivity's view fields and its one click handler, and releases both in
 * unbind. Only tv_reply is clickable, and it is kept in viewReply so unbind can remove its
 * debounced listener. Every view is required, so binding must happen after the layout is set.
 */
package com.selnoto.android.ui.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;

public class TimeMomentReplyActivity_ViewBinding implements Unbinder {
  private TimeMomentReplyActivity target;

  private View viewReply;

  @UiThread
  public TimeMomentReplyActivity_ViewBinding(TimeMomentReplyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimeMomentReplyActivity_ViewBinding(final TimeMomentReplyActivity target, View source) {
    this.target = target;

    View view;
    target.dateTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'dateTimeTV'", TextView.class);
    target.locationTV = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'locationTV'", TextView.class);
    target.photoIV = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'photoIV'", NetworkDraweeView.class);
    target.contentTV = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'contentTV'", TextView.class);
    target.contentRL = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'contentRL'", RelativeLayout.class);
    // The same view serves as the replyBTN field and as the click source, so castView checks that
    // it really is a Button.
    view = Utils.findRequiredView(source, R.id.tv_reply, "field 'replyBTN' and method 'onViewClicked'");
    target.replyBTN = Utils.castView(view, R.id.tv_reply, "field 'replyBTN'", Button.class);
    viewReply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rootRL = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rootRL'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeMomentReplyActivity target = this.target;
    // Calling unbind twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateTimeTV = null;
    target.locationTV = null;
    target.photoIV = null;
    target.contentTV = null;
    target.contentRL = null;
    target.replyBTN = null;
    target.rootRL = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    viewReply.setOnClickListener(null);
    viewReply = null;
  }
}
