/*
 * Binds InvitationTextEditActivity's edit field and hooks the close and submit icons to its
 * onViewClicked, which switches on the view id. unbind reverses this once and throws if it is
 * called again.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationTextEditActivity_ViewBinding<T extends InvitationTextEditActivity> implements Unbinder {
  protected T target;

  private View viewImgClose;

  private View viewImgSubmit;

  @UiThread
  public InvitationTextEditActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Typed as TextView to match the activity's field; the lookup fails at bind time if the layout
    // has no view with this id.
    target.mEdtText = Utils.findRequiredViewAsType(source, R.id.edt_editText, "field 'mEdtText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClicked'");
    viewImgClose = view;
    // Debounced, so a quick double tap on either icon reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_submit, "method 'onViewClicked'");
    viewImgSubmit = view;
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
    // Checked before the view fields are touched, since a first unbind has already set them to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEdtText = null;

    viewImgClose.setOnClickListener(null);
    viewImgClose = null;
    viewImgSubmit.setOnClickListener(null);
    viewImgSubmit = null;

    this.target = null;
  }
}
