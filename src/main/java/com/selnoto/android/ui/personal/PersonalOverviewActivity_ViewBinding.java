/*
 * Binds the personal overview activity's views and click handlers onto the activity instance and
 * later undoes that. The constructor looks up ten display views by id and stores them directly in
 * the activity's fields. It wires four clickable views so that they all forward to the activity's
 * single onClick. Those four views are also kept here so that unbind can detach their listeners.
 * unbind clears every field it set and may be called only once.
 */
package com.selnoto.android.ui.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.AvatarImageView;

public class PersonalOverviewActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null as its "already cleared" marker.
     */
    private PersonalOverviewActivity target;
    /**
     * These four views are held only so unbind can remove their listeners; the activity has no
     * fields for them.
     */
    private View viewPersonalEdit;
    private View viewLogout;
    private View viewBack;
    private View viewMore;

    @UiThread
    public PersonalOverviewActivity_ViewBinding(PersonalOverviewActivity target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set or the required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PersonalOverviewActivity_ViewBinding(final PersonalOverviewActivity target, View source) {
        this.target = target;

        View view;
        // The lookup throws if the id is absent or the view is not of the given class; the quoted
        // field name only feeds that error message.
        target.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
        target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", ImageView.class);
        target.mIvAvatarMine = Utils.findRequiredViewAsType(source, R.id.iv_avatar_mine, "field 'mIvAvatarMine'", AvatarImageView.class);
        target.mIvAvatarSpouse = Utils.findRequiredViewAsType(source, R.id.iv_avatar_spouse, "field 'mIvAvatarSpouse'", AvatarImageView.class);
        target.mTvNameMine = Utils.findRequiredViewAsType(source, R.id.tv_name_mine, "field 'mTvNameMine'", TextView.class);
        target.mTvRoleMine = Utils.findRequiredViewAsType(source, R.id.tv_role_mine, "field 'mTvRoleMine'", TextView.class);
        target.mTvPhoneMine = Utils.findRequiredViewAsType(source, R.id.tv_phone_mine, "field 'mTvPhoneMine'", TextView.class);
        target.mTvNameSpouse = Utils.findRequiredViewAsType(source, R.id.tv_name_spouse, "field 'mTvNameSpouse'", TextView.class);
        target.mTvRoleSpouse = Utils.findRequiredViewAsType(source, R.id.tv_role_spouse, "field 'mTvRoleSpouse'", TextView.class);
        target.mTvPhoneSpouse = Utils.findRequiredViewAsType(source, R.id.tv_phone_spouse, "field 'mTvPhoneSpouse'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_personal_edit, "method 'onClick'");
        viewPersonalEdit = view;
        // All four buttons call the same target.onClick, so the activity has to tell them apart by
        // the clicked view's id; the debouncing listener guards against rapid repeated taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onClick'");
        viewLogout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_more, "method 'onClick'");
        viewMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PersonalOverviewActivity target = this.target;
        // A second unbind throws instead of silently passing, and target is nulled first so that
        // any later call is detected.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvDate = null;
        target.mIvCover = null;
        target.mIvAvatarMine = null;
        target.mIvAvatarSpouse = null;
        target.mTvNameMine = null;
        target.mTvRoleMine = null;
        target.mTvPhoneMine = null;
        target.mTvNameSpouse = null;
        target.mTvRoleSpouse = null;
        target.mTvPhoneSpouse = null;

        // The anonymous listeners capture the activity, so removing them stops the views from
        // keeping it reachable.
        viewPersonalEdit.setOnClickListener(null);
        viewPersonalEdit = null;
        viewLogout.setOnClickListener(null);
        viewLogout = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewMore.setOnClickListener(null);
        viewMore = null;
    }
}
