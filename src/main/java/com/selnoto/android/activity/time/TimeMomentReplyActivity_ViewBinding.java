/*
 * Connects TimeMomentReplyActivity to its layout. The constructor finds each required view by id
 * and assigns the activity's bound fields, and only the reply button gets a click listener, which
 * calls onViewClicked. unbind clears those fields and that listener, and may be called once.
 */
package com.selnoto.android.activity.time;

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

public class TimeMomentReplyActivity_ViewBinding<T extends TimeMomentReplyActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove its listener.
   */
  private View replyView;

  @UiThread
  public TimeMomentReplyActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.dateTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'dateTimeTV'", TextView.class);
    target.locationTV = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'locationTV'", TextView.class);
    target.photoIV = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'photoIV'", NetworkDraweeView.class);
    target.contentTV = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'contentTV'", TextView.class);
    target.contentRL = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'contentRL'", RelativeLayout.class);
    // tv_reply is looked up once, then cast to Button, so a view of another type under that id
    // fails with the quoted field description.
    view = Utils.findRequiredView(source, R.id.tv_reply, "field 'replyBTN' and method 'onViewClicked'");
    target.replyBTN = Utils.castView(view, R.id.tv_reply, "field 'replyBTN'", Button.class);
    replyView = view;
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
    T target = this.target;
    // Calling unbind twice throws, because target is set to null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dateTimeTV = null;
    target.locationTV = null;
    target.photoIV = null;
    target.contentTV = null;
    target.contentRL = null;
    target.replyBTN = null;
    target.rootRL = null;

    replyView.setOnClickListener(null);
    replyView = null;

    this.target = null;
  }
}
