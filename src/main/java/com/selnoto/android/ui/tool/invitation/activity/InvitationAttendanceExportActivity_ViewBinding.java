/*
 * Binds the guest list and the back and export buttons of the attendance export screen. Both
 * clicks go to the single onViewClicked(View), which switches on the clicked view's id. References
 * to both buttons are kept so unbind() can detach their listeners, and unbind() may run only once.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationAttendanceExportActivity_ViewBinding implements Unbinder {
  private InvitationAttendanceExportActivity target;

  private View backView;

  private View exportView;

  @UiThread
  public InvitationAttendanceExportActivity_ViewBinding(InvitationAttendanceExportActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationAttendanceExportActivity_ViewBinding(final InvitationAttendanceExportActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws if the view with this id is missing or is not a RecyclerView.
    target.mRvGuest = Utils.findRequiredViewAsType(source, R.id.rv_guest, "field 'mRvGuest'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so the activity can tell back from export by its id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_export, "method 'onViewClicked'");
    exportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InvitationAttendanceExportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvGuest = null;

    // Detaching both listeners stops later clicks from reaching the activity after unbinding.
    backView.setOnClickListener(null);
    backView = null;
    exportView.setOnClickListener(null);
    exportView = null;
  }
}
