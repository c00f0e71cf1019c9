/*
 * Butter Knife binding for InvitationSettingActivity. It fills the animation list and two switch
 * fields from the layout, and sends clicks on the delete button and the update-info view to
 * onViewClicked(View), which tells them apart by view id. unbind clears the fields and listeners,
 * and a second call throws.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationSettingActivity_ViewBinding implements Unbinder
{
	private InvitationSettingActivity target;

	private View deleteView;
	private View updateInfoView;

	@UiThread
	public InvitationSettingActivity_ViewBinding(InvitationSettingActivity target)
	{
		// Uses the decor view as the lookup root, so it works only after setContentView.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public InvitationSettingActivity_ViewBinding(final InvitationSettingActivity target, View source)
	{
		this.target = target;

		View view;
		target.mRvAnimation = Utils.findRequiredViewAsType(source, R.id.rv_animation, "field 'mRvAnimation'", RecyclerView.class);
		target.mScOpenPresentStatistics = Utils.findRequiredViewAsType(source, R.id.sc_close_present_statistics, "field 'mScOpenPresentStatistics'", SwitchCompat.class);
		target.mScMobileRequire = Utils.findRequiredViewAsType(source, R.id.sc_require_mobile_no, "field 'mScMobileRequire'", SwitchCompat.class);
		// Both click targets share onViewClicked; passing v lets its switch on getId pick the
		// action.
		view = Utils.findRequiredView(source, R.id.btn_delete, "method 'onViewClicked'");
		// Each view is kept so unbind can remove its listener.
		deleteView = view;
		// DebouncingOnClickListener suppresses rapid repeated clicks before calling onViewClicked.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onViewClicked(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_update_info, "method 'onViewClicked'");
		updateInfoView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onViewClicked(v);
			}
		});
	}

	@CallSuper
	@Override
	public void unbind()
	{
		InvitationSettingActivity target = this.target;
		// Throws on a repeat call, because the first call sets target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// The fields are nulled so the activity stops holding these views after unbinding.
		target.mRvAnimation = null;
		target.mScOpenPresentStatistics = null;
		target.mScMobileRequire = null;

		deleteView.setOnClickListener(null);
		deleteView = null;
		updateInfoView.setOnClickListener(null);
		updateInfoView = null;
	}
}
