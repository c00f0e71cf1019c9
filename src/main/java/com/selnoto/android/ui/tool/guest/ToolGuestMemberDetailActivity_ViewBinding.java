/*
 * Connects seven form views of the member detail screen to the activity's fields by id. Each
 * lookup fails with an exception if the view is missing or has a different type. No click
 * listeners are set up here. unbind() nulls the fields and can run only once, because a second
 * call finds the target already null and throws.
 */
package com.selnoto.android.ui.tool.guest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class ToolGuestMemberDetailActivity_ViewBinding implements Unbinder {
  private ToolGuestMemberDetailActivity target;

  @UiThread
  public ToolGuestMemberDetailActivity_ViewBinding(ToolGuestMemberDetailActivity target) {
    // The window's decor view is the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ToolGuestMemberDetailActivity_ViewBinding(ToolGuestMemberDetailActivity target,
      View source) {
    this.target = target;

    target.nameET = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'nameET'", EditText.class);
    target.attendanceTV = Utils.findRequiredViewAsType(source, R.id.tv_attendance, "field 'attendanceTV'", TextView.class);
    target.remarkET = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'remarkET'", EditText.class);
    target.mobileLL = Utils.findRequiredViewAsType(source, R.id.ll_mobile, "field 'mobileLL'", LinearLayout.class);
    target.tableTV = Utils.findRequiredViewAsType(source, R.id.tv_table, "field 'tableTV'", TextView.class);
    target.statusTV = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'statusTV'", TextView.class);
    target.groupTV = Utils.findRequiredViewAsType(source, R.id.tv_group, "field 'groupTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolGuestMemberDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeated unbind() throw before any field is touched again.
    this.target = null;

    target.nameET = null;
    target.attendanceTV = null;
    target.remarkET = null;
    target.mobileLL = null;
    target.tableTV = null;
    target.statusTV = null;
    target.groupTV = null;
  }
}
