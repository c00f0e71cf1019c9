/*
 * Binds the code input field and routes a click on the apply row to onViewClicked() for the code
 * entry screen, then undoes both in unbind(). The apply row is kept in a field so its listener can
 * be removed later.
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

public class InvitationApplyCodeActivity_ViewBinding implements Unbinder {
  private InvitationApplyCodeActivity target;

  private View applyView;

  @UiThread
  public InvitationApplyCodeActivity_ViewBinding(InvitationApplyCodeActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationApplyCodeActivity_ViewBinding(final InvitationApplyCodeActivity target,
      View source) {
    this.target = target;

    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mEtCode'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ll_apply, "method 'onViewClicked'");
    applyView = view;
    // ButterKnife's debouncing listener drops repeated taps in quick succession, so a double tap
    // does not open the dialog twice.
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
    InvitationApplyCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtCode = null;

    // Removing the listener cuts the link from the view back to the activity. applyView is
    // non-null here because the constructor set it.
    applyView.setOnClickListener(null);
    applyView = null;
  }
}
