/*
 * Binds InvitationTextEditActivity's edit field and its close and submit buttons. The constructor
 * finds each view under the decor view or a given root. Both buttons forward debounced clicks to
 * onViewClicked. unbind clears the field and the listeners and throws if called twice.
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

public class InvitationTextEditActivity_ViewBinding implements Unbinder {
  private InvitationTextEditActivity target;

  private View imgSubmitView;

  private View imgCloseView;

  @UiThread
  public InvitationTextEditActivity_ViewBinding(InvitationTextEditActivity target) {
    // Searches the whole window, so the ids may be anywhere in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationTextEditActivity_ViewBinding(final InvitationTextEditActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws if edt_editText is missing or is not an EditText.
    target.etInvitation = Utils.findRequiredViewAsType(source, R.id.edt_editText, "field 'etInvitation'", EditText.class);
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClicked'");
    imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_submit, "method 'onViewClicked'");
    imgSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    InvitationTextEditActivity target = this.target;
    // Guards against a second unbind, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etInvitation = null;

    // Removing the listeners stops clicks after unbind from reaching the finished activity.
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    imgSubmitView.setOnClickListener(null);
    imgSubmitView = null;
  }
}
