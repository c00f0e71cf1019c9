package com.selnoto.android.ui.tool.guest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.IndexSlider;

public class ToolGuestAddMemberFromContactsActivity_ViewBinding implements Unbinder {
  private ToolGuestAddMemberFromContactsActivity target;

  @UiThread
  public ToolGuestAddMemberFromContactsActivity_ViewBinding(ToolGuestAddMemberFromContactsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ToolGuestAddMemberFromContactsActivity_ViewBinding(ToolGuestAddMemberFromContactsActivity target, View source) {
    this.target = target;

    target.contactRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_contact, "field 'contactRecycler'", RecyclerView.class);
    target.keySlider = Utils.findRequiredViewAsType(source, R.id.slider_key, "field 'keySlider'", IndexSlider.class);
    target.noPermissionLL = Utils.findRequiredViewAsType(source, R.id.ll_no_permission, "field 'noPermissionLL'", LinearLayout.class);
    target.emptyTV = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'emptyTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolGuestAddMemberFromContactsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactRecycler = null;
    target.keySlider = null;
    target.noPermissionLL = null;
    target.emptyTV = null;
  }
}
