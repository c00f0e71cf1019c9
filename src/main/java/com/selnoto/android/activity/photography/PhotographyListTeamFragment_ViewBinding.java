package com.selnoto.android.activity.photography;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;

/**
 * Binds the tab strip and the pager into PhotographyListTeamFragment. The constructor looks up
 * R.id.tab and R.id.pager in the source view and assigns both fields. unbind clears both fields
 * and then drops the target.
 */
public class PhotographyListTeamFragment_ViewBinding<T extends PhotographyListTeamFragment>
		implements Unbinder {
	protected T target;

	@UiThread
	public PhotographyListTeamFragment_ViewBinding(T target, View source) {
		this.target = target;
		target.pagerTabView = Utils.findRequiredViewAsType(source, R.id.tab, "field 'pagerTabView'", PagerTabView.class);
		target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// The target is nulled at the end of unbind, so calling it a second time throws here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target.pagerTabView = null;
		target.pager = null;

		this.target = null;
	}
}
