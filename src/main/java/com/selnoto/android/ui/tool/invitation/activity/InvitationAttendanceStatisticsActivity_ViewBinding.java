/*
 * Butter Knife binding for the statistics screen. The constructor looks up the tab view, pager and
 * empty panel by id and stores them in the activity's package-visible fields, then wires the share
 * button to onViewClicked with a debouncing listener. unbind undoes both steps.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;

public class InvitationAttendanceStatisticsActivity_ViewBinding implements Unbinder {
    private InvitationAttendanceStatisticsActivity target;

    private View shareButton;

    @UiThread
    public InvitationAttendanceStatisticsActivity_ViewBinding(InvitationAttendanceStatisticsActivity target) {
        // The decor view is used as the root, so setContentView must already have run, as it does
        // in onCreate before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InvitationAttendanceStatisticsActivity_ViewBinding(final InvitationAttendanceStatisticsActivity target, View source) {
        this.target = target;

        View view;
        target.tabView = Utils.findRequiredViewAsType(source, R.id.tab_view, "field 'tabView'", PagerTabView.class);
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
        target.mLlEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'mLlEmpty'", LinearLayout.class);
        // The description string names the method in the exception thrown when the id is missing
        // from the layout.
        view = Utils.findRequiredView(source, R.id.btn_share, "method 'onViewClicked'");
        shareButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        InvitationAttendanceStatisticsActivity target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabView = null;
        target.viewpager = null;
        target.mLlEmpty = null;

        shareButton.setOnClickListener(null);
        shareButton = null;

    }
}
