/*
 * Connects InvitationCommentShareEditActvitity to its layout. Eight views become fields, and eight
 * clickable views all report to the activity's one onViewClicked handler: the back, save and
 * finish controls plus the five share targets. Each clickable view is also kept here so unbind can
 * detach its listener. All lookups are required, so the layout must contain every id or the
 * constructor fails before binding completes. unbind runs once: it nulls the activity's fields,
 * removes every listener and forgets the target.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationCommentShareEditActvitity_ViewBinding<T extends InvitationCommentShareEditActvitity> implements Unbinder {
    protected T target;

    /**
     * Kept only to reach the clickable views again in unbind; the share targets have no activity
     * field of their own.
     */
    private View viewIvBack;
    private View viewIvSave;
    private View viewTvFinish;
    private View viewTvMoment;
    private View viewTvWechat;
    private View viewTvQzone;
    private View viewTvQq;
    private View viewTvEmail;

    /**
     * Runs on the UI thread with the inflated content as source; any absent id throws at once, and
     * views bound before it stay assigned.
     */
    @UiThread
    public InvitationCommentShareEditActvitity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // A view that is both a field and a click source is fetched once as View, given its
        // listener, and cast separately, so a wrong type is reported against the field name.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
        target.mIvBack = Utils.castView(view, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        viewIvBack = view;
        // The debouncing listener suppresses a click delivered before the previous one has
        // finished dispatching, which limits repeated runs of the save branch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_save, "field 'mIvSave' and method 'onViewClicked'");
        target.mIvSave = Utils.castView(view, R.id.iv_save, "field 'mIvSave'", ImageView.class);
        viewIvSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Fields with no click handler are fetched and type-checked in a single call.
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_finish, "field 'mTvFinish' and method 'onViewClicked'");
        target.mTvFinish = Utils.castView(view, R.id.tv_finish, "field 'mTvFinish'", TextView.class);
        viewTvFinish = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mRvComment = Utils.findRequiredViewAsType(source, R.id.rv_comment, "field 'mRvComment'", RecyclerView.class);
        target.mPbSaveInvitation = Utils.findRequiredViewAsType(source, R.id.pb_save_invitation, "field 'mPbSaveInvitation'", ProgressBar.class);
        target.mLlSaveProgress = Utils.findRequiredViewAsType(source, R.id.ll_save_progress, "field 'mLlSaveProgress'", LinearLayout.class);
        target.mLlShare = Utils.findRequiredViewAsType(source, R.id.ll_share, "field 'mLlShare'", LinearLayout.class);
        // The share targets are looked up only for their listeners; their order here does not
        // matter, since the handler switches on view id.
        view = Utils.findRequiredView(source, R.id.tv_moment, "method 'onViewClicked'");
        viewTvMoment = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_wechat, "method 'onViewClicked'");
        viewTvWechat = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_qzone, "method 'onViewClicked'");
        viewTvQzone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_qq, "method 'onViewClicked'");
        viewTvQq = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_email, "method 'onViewClicked'");
        viewTvEmail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call throws, so the owner must unbind exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clears the activity's view fields so they no longer point into the old layout.
        target.mIvBack = null;
        target.mIvSave = null;
        target.mTvTitle = null;
        target.mTvFinish = null;
        target.mRvComment = null;
        target.mPbSaveInvitation = null;
        target.mLlSaveProgress = null;
        target.mLlShare = null;

        // Removing the listeners stops the views from holding callbacks that capture the target.
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewIvSave.setOnClickListener(null);
        viewIvSave = null;
        viewTvFinish.setOnClickListener(null);
        viewTvFinish = null;
        viewTvMoment.setOnClickListener(null);
        viewTvMoment = null;
        viewTvWechat.setOnClickListener(null);
        viewTvWechat = null;
        viewTvQzone.setOnClickListener(null);
        viewTvQzone = null;
        viewTvQq.setOnClickListener(null);
        viewTvQq = null;
        viewTvEmail.setOnClickListener(null);
        viewTvEmail = null;

        // Cleared last; a null target is what the check above uses to detect a repeated call.
        this.target = null;
    }
}
