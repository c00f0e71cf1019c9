/*
 * Butter Knife binding for InvitationSelectTemplateActivity. It fills the tab view and grid fields
 * from the layout and routes close-button clicks to onViewClicked; unbind undoes all of it.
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
import com.selnoto.android.widget.UnkownTabView;

public class InvitationSelectTemplateActivity_ViewBinding implements Unbinder
{
	private InvitationSelectTemplateActivity target;

	private View closeView;

	@UiThread
	public InvitationSelectTemplateActivity_ViewBinding(InvitationSelectTemplateActivity target)
	{
		// Uses the window's decor view as the lookup root, so setContentView must already have
		// run.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public InvitationSelectTemplateActivity_ViewBinding(final InvitationSelectTemplateActivity target, View source)
	{
		this.target = target;

		View view;
		target.mTabView = Utils.findRequiredViewAsType(source, R.id.tab_view, "field 'mTabView'", UnkownTabView.class);
		target.mRvTemplate = Utils.findRequiredViewAsType(source, R.id.rv_template, "field 'mRvTemplate'", RecyclerView.class);
		// The close view is kept so unbind can detach its listener.
		view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
		closeView = view;
		// DebouncingOnClickListener suppresses rapid repeated clicks before calling onViewClicked.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onViewClicked();
			}
		});
	}

	@CallSuper
	@Override
	public void unbind()
	{
		InvitationSelectTemplateActivity target = this.target;
		// A second unbind throws, since the first one clears target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTabView = null;
		target.mRvTemplate = null;

		closeView.setOnClickListener(null);
		closeView = null;
	}
}
