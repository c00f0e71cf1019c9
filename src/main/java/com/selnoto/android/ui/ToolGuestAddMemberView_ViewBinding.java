/*
 * Wires a ToolGuestAddMemberView to its inflated layout: each bound field is looked up by id and
 * type, and the four clickable ids get debounced listeners that forward to the view's single
 * onClick. The clickable views are kept here so unbind can detach their listeners and null every
 * field. Binding must happen before the view reads any field, and a second unbind throws.
 */
package com.selnoto.android.ui;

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

public class ToolGuestAddMemberView_ViewBinding<T extends ToolGuestAddMemberView> implements Unbinder {
	protected T target;

	/**
	 * Held only so unbind can remove the listeners set in the constructor.
	 */
	private View attendanceView;
	private View groupView;
	private View statusView;
	private View addView;

	@UiThread
	public ToolGuestAddMemberView_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		target.nameET = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'nameET'", EditText.class);
		target.attributeLL = Utils.findRequiredViewAsType(source, R.id.ll_attribute, "field 'attributeLL'", LinearLayout.class);
		view = Utils.findRequiredView(source, R.id.ll_attendance, "field 'attendanceLL' and method 'onClick'");
		target.attendanceLL = Utils.castView(view, R.id.ll_attendance, "field 'attendanceLL'", LinearLayout.class);
		attendanceView = view;
		// DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
		// runs onClick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.attendanceTV = Utils.findRequiredViewAsType(source, R.id.tv_attendance, "field 'attendanceTV'", TextView.class);
		view = Utils.findRequiredView(source, R.id.ll_group, "field 'groupLL' and method 'onClick'");
		target.groupLL = Utils.castView(view, R.id.ll_group, "field 'groupLL'", LinearLayout.class);
		groupView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.groupTV = Utils.findRequiredViewAsType(source, R.id.tv_group, "field 'groupTV'", TextView.class);
		view = Utils.findRequiredView(source, R.id.ll_status, "field 'statusLL' and method 'onClick'");
		target.statusLL = Utils.castView(view, R.id.ll_status, "field 'statusLL'", LinearLayout.class);
		statusView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.statusTV = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'statusTV'", TextView.class);
		target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
		view = Utils.findRequiredView(source, R.id.btn_add, "field 'addBtn' and method 'onClick'");
		target.addBtn = Utils.castView(view, R.id.btn_add, "field 'addBtn'", Button.class);
		addView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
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
		T target = this.target;
		// target doubles as the bound flag. It is cleared last, so a repeated call is rejected
		// here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

		attendanceView.setOnClickListener(null);
		attendanceView = null;
		groupView.setOnClickListener(null);
		groupView = null;
		statusView.setOnClickListener(null);
		statusView = null;
		addView.setOnClickListener(null);
		addView = null;

		this.target = null;
	}
}
