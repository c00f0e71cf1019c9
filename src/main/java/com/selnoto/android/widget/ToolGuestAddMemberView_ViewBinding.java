/*
 * Connects a ToolGuestAddMemberView to its layout: the constructor finds each widget by resource
 * id under a source view and stores it in the matching target field. Four of those widgets get
 * click listeners that forward to target.onClick. Those four views are also kept in this object's
 * own fields, so unbind can null the target fields and remove the listeners. Construct once per
 * target, and call unbind at most once, because a second call throws.
 */
package com.selnoto.android.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class ToolGuestAddMemberView_ViewBinding implements Unbinder {
    private ToolGuestAddMemberView target;

    private View attendanceClickView;
    private View groupClickView;
    private View statusClickView;
    private View addClickView;

    @UiThread
    public ToolGuestAddMemberView_ViewBinding(ToolGuestAddMemberView target) {
        // Uses the target itself as the root in which the ids are searched.
        this(target, target);
    }

    @UiThread
    public ToolGuestAddMemberView_ViewBinding(final ToolGuestAddMemberView target, View source) {
        this.target = target;

        // Each required lookup throws IllegalStateException, with the quoted field text in its
        // message, when the id is absent under source or the view has the wrong type. A
        // constructor that returns normally has therefore filled every field.
        target.nameET = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'nameET'", EditText.class);
        target.attributeLL = Utils.findRequiredViewAsType(source, R.id.ll_attribute, "field 'attributeLL'", LinearLayout.class);
        // Found once as a plain View so the same object can be cast into the field and kept in
        // attendanceClickView for unbind; group, status and add repeat this pattern.
        View attendanceView = Utils.findRequiredView(source, R.id.ll_attendance, "field 'attendanceLL' and method 'onClick'");
        target.attendanceLL = Utils.castView(attendanceView, R.id.ll_attendance, "field 'attendanceLL'", LinearLayout.class);
        attendanceClickView = attendanceView;
        // The debouncing listener drops a click that follows another before its posted reset, so a
        // quick double tap reaches onClick once.
        attendanceView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All four listeners call the same target.onClick and pass the clicked view, which
                // is what lets it tell the three rows and the add button apart.
                target.onClick(p0);
            }
        });
        target.attendanceTV = Utils.findRequiredViewAsType(source, R.id.tv_attendance, "field 'attendanceTV'", TextView.class);
        View groupView = Utils.findRequiredView(source, R.id.ll_group, "field 'groupLL' and method 'onClick'");
        target.groupLL = Utils.castView(groupView, R.id.ll_group, "field 'groupLL'", LinearLayout.class);
        groupClickView = groupView;
        groupView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.groupTV = Utils.findRequiredViewAsType(source, R.id.tv_group, "field 'groupTV'", TextView.class);
        View statusView = Utils.findRequiredView(source, R.id.ll_status, "field 'statusLL' and method 'onClick'");
        target.statusLL = Utils.castView(statusView, R.id.ll_status, "field 'statusLL'", LinearLayout.class);
        statusClickView = statusView;
        statusView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.statusTV = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'statusTV'", TextView.class);
        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
        View addBtnView = Utils.findRequiredView(source, R.id.btn_add, "field 'addBtn' and method 'onClick'");
        target.addBtn = Utils.castView(addBtnView, R.id.btn_add, "field 'addBtn'", Button.class);
        addClickView = addBtnView;
        addBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.addFromBookIV = Utils.findRequiredViewAsType(source, R.id.iv_add_from_book, "field 'addFromBookIV'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ToolGuestAddMemberView target = this.target;
        // this.target is cleared before anything else, so any later unbind fails this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops every view reference the target holds, so the views are not kept reachable through
        // it after unbinding.
        target.nameET = null;
        target.attributeLL = null;
        target.attendanceLL = null;
        target.attendanceTV = null;
        target.groupLL = null;
        target.groupTV = null;
        target.statusLL = null;
        target.statusTV = null;
        target.recycler = null;
        target.addBtn = null;
        target.addFromBookIV = null;

        // These four fields were set in the constructor, so the non-null target check above
        // guarantees they exist. Listeners are detached before the references are dropped.
        attendanceClickView.setOnClickListener(null);
        attendanceClickView = null;
        groupClickView.setOnClickListener(null);
        groupClickView = null;
        statusClickView.setOnClickListener(null);
        statusClickView = null;
        addClickView.setOnClickListener(null);
        addClickView = null;
    }
}
