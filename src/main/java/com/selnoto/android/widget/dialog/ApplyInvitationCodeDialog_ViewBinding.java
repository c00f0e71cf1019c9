/*
 * Connects an ApplyInvitationCodeDialog to its views. It stores the code text view in the dialog's
 * field and routes OK taps to onViewClicked through a debouncing listener. unbind reverses this
 * once, clearing the field and the OK listener; a second call throws.
 */
package com.selnoto.android.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class ApplyInvitationCodeDialog_ViewBinding implements Unbinder {
  private ApplyInvitationCodeDialog target;

  private View viewBtnOk;

  @UiThread
  public ApplyInvitationCodeDialog_ViewBinding(ApplyInvitationCodeDialog target) {
    // Uses the window's decor view as the search root, so this only works after setContentView has
    // inflated the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ApplyInvitationCodeDialog_ViewBinding(final ApplyInvitationCodeDialog target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type, and names
    // the quoted field in the message.
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onViewClicked'");
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ApplyInvitationCodeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCode = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
  }
}
