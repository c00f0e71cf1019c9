/*
 * Connects PersonalOverviewActivity's annotated fields and its click handler to the views under a
 * given layout root. The constructor looks up each required view by ID, stores it in the matching
 * activity field, and sets debouncing click listeners on the edit, logout, back and more buttons,
 * each of which calls activity.onClick. It keeps the buttons and the activity so that unbind can
 * later clear the fields and listeners, and unbind succeeds only once per instance.
 */
package com.selnoto.android.activity.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.ui.AvatarImageView;

public class PersonalOverviewActivity_ViewBinding<T extends PersonalOverviewActivity> implements Unbinder {
    protected T activity;

    private View editButton;
    private View logoutButton;
    private View backButton;
    private View moreButton;

    /**
     * The lookups throw if a view is missing or has the wrong type, and the description string is
     * used in that error message. The constructor is marked to run on the UI thread.
     */
    @UiThread
    public PersonalOverviewActivity_ViewBinding(final T activity, View source) {
        this.activity = activity;

        activity.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
        activity.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", ImageView.class);
        activity.mIvAvatarMine = Utils.findRequiredViewAsType(source, R.id.iv_avatar_mine, "field 'mIvAvatarMine'",
                AvatarImageView.class);
        activity.mIvAvatarSpouse = Utils.findRequiredViewAsType(source, R.id.iv_avatar_spouse,
                "field 'mIvAvatarSpouse'", AvatarImageView.class);
        activity.mTvNameMine = Utils.findRequiredViewAsType(source, R.id.tv_name_mine, "field 'mTvNameMine'", TextView.class);
        activity.mTvRoleMine = Utils.findRequiredViewAsType(source, R.id.tv_role_mine, "field 'mTvRoleMine'", TextView.class);
        activity.mTvPhoneMine = Utils.findRequiredViewAsType(source, R.id.tv_phone_mine, "field 'mTvPhoneMine'", TextView.class);
        activity.mTvNameSpouse = Utils.findRequiredViewAsType(source, R.id.tv_name_spouse, "field 'mTvNameSpouse'", TextView.class);
        activity.mTvRoleSpouse = Utils.findRequiredViewAsType(source, R.id.tv_role_spouse, "field 'mTvRoleSpouse'", TextView.class);
        activity.mTvPhoneSpouse = Utils.findRequiredViewAsType(source, R.id.tv_phone_spouse, "field 'mTvPhoneSpouse'", TextView.class);

        // Each button is kept in its own field so that unbind can remove exactly the listener set
        // here.
        View view;
        view = Utils.findRequiredView(source, R.id.btn_personal_edit, "method 'onClick'");
        editButton = view;
        // DebouncingOnClickListener drops repeat clicks that arrive too quickly, so a double tap
        // does not, for example, open two edit screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onClick'");
        logoutButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        backButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_more, "method 'onClick'");
        moreButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onClick(view);
            }
        });
    }

    /**
     * Subclasses that override this must call through to it.
     */
    @CallSuper
    @Override
    public void unbind() {
        T target = activity;
        // A second call finds activity null and throws, because the first call cleared it.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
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

        // Clearing the listener removes the view's reference to the listener, and through it the
        // reference to the activity.
        editButton.setOnClickListener(null);
        editButton = null;
        logoutButton.setOnClickListener(null);
        logoutButton = null;
        backButton.setOnClickListener(null);
        backButton = null;
        moreButton.setOnClickListener(null);
        moreButton = null;

        // Setting this to null last is what marks the binding as cleared for the check above.
        activity = null;
    }
}
