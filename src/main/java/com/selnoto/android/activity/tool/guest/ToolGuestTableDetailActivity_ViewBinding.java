/*
 * Binds the activity's view fields to views looked up by id in the given source view, and clears
 * them again on unbind. findRequiredViewAsType fails when a view is missing or has another type,
 * so the layout must contain every one of these ids. After unbind the fields and the stored target
 * are null, and a second unbind throws.
 */
package com.selnoto.android.activity.tool.guest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.ui.ToolGuestAddMemberView;

public class ToolGuestTableDetailActivity_ViewBinding<T extends ToolGuestTableDetailActivity> implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null marks bindings that were already cleared.
   */
  protected T target;

  @UiThread
  public ToolGuestTableDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.contentSV = Utils.findRequiredViewAsType(source, R.id.sv_content, "field 'contentSV'", ScrollView.class);
    target.nameTV = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameTV'", TextView.class);
    target.remarkET = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'remarkET'", EditText.class);
    target.capacityTV = Utils.findRequiredViewAsType(source, R.id.tv_capacity, "field 'capacityTV'", TextView.class);
    target.capacityPB = Utils.findRequiredViewAsType(source, R.id.pb_capacity, "field 'capacityPB'", ProgressBar.class);
    target.memberLL = Utils.findRequiredViewAsType(source, R.id.ll_member, "field 'memberLL'", LinearLayout.class);
    target.remarkEditFL = Utils.findRequiredViewAsType(source, R.id.fl_remark_edit, "field 'remarkEditFL'", FrameLayout.class);
    target.addMemberView = Utils.findRequiredViewAsType(source, R.id.view_add_member, "field 'addMemberView'", ToolGuestAddMemberView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Prevents clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contentSV = null;
    target.nameTV = null;
    target.remarkET = null;
    target.capacityTV = null;
    target.capacityPB = null;
    target.memberLL = null;
    target.remarkEditFL = null;
    target.addMemberView = null;

    this.target = null;
  }
}
