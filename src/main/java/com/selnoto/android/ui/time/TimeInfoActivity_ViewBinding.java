/*
 * Fills the activity's annotated view fields from its layout and wires both avatar views to
 * timeTaskListSmoothToTop. It must run after setContentView, since it searches the decor view.
 * unbind later clears those fields and click listeners in a single pass.
 */
package com.selnoto.android.ui.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.widget.AvatarImageView;

public class TimeInfoActivity_ViewBinding implements Unbinder {
    private TimeInfoActivity target;
    private View avatarLeftView;
    private View avatarRightView;

    @UiThread
    public TimeInfoActivity_ViewBinding(TimeInfoActivity target) {
        // Uses the window's decor view as the root, so the views are searched across the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TimeInfoActivity_ViewBinding(final TimeInfoActivity target, View source) {
        this.target = target;

        View view;
        // A missing view or wrong type raises an error, and the quoted text names the field in
        // that error message.
        target.currentBgIV = Utils.findRequiredViewAsType(source, R.id.iv_bg_current, "field 'currentBgIV'", ImageView.class);
        target.nextBgIV = Utils.findRequiredViewAsType(source, R.id.iv_bg_next, "field 'nextBgIV'", ImageView.class);
        target.appBar = Utils.findRequiredViewAsType(source, R.id.appbar_layout, "field 'appBar'", AppBarLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.headView = Utils.findRequiredViewAsType(source, R.id.layout_head, "field 'headView'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.iv_avatar_l, "field 'avatarLeftIV' and method 'timeTaskListSmoothToTop'");
        target.avatarLeftIV = Utils.castView(view, R.id.iv_avatar_l, "field 'avatarLeftIV'", AvatarImageView.class);
        avatarLeftView = view;
        // The debouncing listener ignores clicks that follow too soon after one already handled,
        // so a quick double tap scrolls only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.timeTaskListSmoothToTop(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_avatar_r, "field 'avatarRightIV' and method 'timeTaskListSmoothToTop'");
        target.avatarRightIV = Utils.castView(view, R.id.iv_avatar_r, "field 'avatarRightIV'", AvatarImageView.class);
        avatarRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.timeTaskListSmoothToTop(v);
            }
        });
        target.nameTV = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameTV'", TextView.class);
        target.descriptionTV = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'descriptionTV'", TextView.class);
        target.tabView = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tabView'", PagerTabView.class);
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TimeInfoActivity target = this.target;
        // A second call fails rather than clearing fields twice, because target is set to null on
        // the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.currentBgIV = null;
        target.nextBgIV = null;
        target.appBar = null;
        target.toolbar = null;
        target.headView = null;
        target.avatarLeftIV = null;
        target.avatarRightIV = null;
        target.nameTV = null;
        target.descriptionTV = null;
        target.tabView = null;
        target.pager = null;

        // The avatar views were kept in their own fields so their listeners, which refer to the
        // activity, can be removed here.
        avatarLeftView.setOnClickListener(null);
        avatarLeftView = null;
        avatarRightView.setOnClickListener(null);
        avatarRightView = null;
    }
}
