/*
 * Binds the seven views of the guest-detail screen to fields of the target activity and no click
 * handlers. The constructor finds each view by id in source and throws if one is missing or has
 * another type. unbind nulls those fields and then target, so a second call throws
 * IllegalStateException.
 */
package com.selnoto.android.activity.tool.guest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class ToolGuestMemberDetailActivity_ViewBinding<T extends ToolGuestMemberDetailActivity> implements Unbinder {

    protected T target;

    @UiThread
    public ToolGuestMemberDetailActivity_ViewBinding(T target, View source) {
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
        T target = this.target;
        // A null target means the bindings have already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.nameET = null;
        target.attendanceTV = null;
        target.remarkET = null;
        target.mobileLL = null;
        target.tableTV = null;
        target.statusTV = null;
        target.groupTV = null;

        this.target = null;
    }
}
