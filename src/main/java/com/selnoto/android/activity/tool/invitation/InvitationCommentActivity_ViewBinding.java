/*
 * Wires the comment list screen's views into InvitationCommentActivity's fields and sends clicks
 * on the share frame and the share button to the activity's single onViewClicked handler. The
 * constructor needs the layout already in place, because every lookup is required and fails on a
 * missing id. unbind reverses the work: it nulls the fields, detaches both listeners and drops the
 * target, and it may run only once.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationCommentActivity_ViewBinding<T extends InvitationCommentActivity> implements Unbinder {
    protected T target;

    private View viewFlShare;
    private View viewBtnShareInvitation;

    @UiThread
    public InvitationCommentActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mRvComment = Utils.findRequiredViewAsType(source, R.id.rv_comment, "field 'mRvComment'", RecyclerView.class);
        target.mLlEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'mLlEmpty'", LinearLayout.class);
        // fl_share is both a field and a click source, so it is fetched once as a plain View,
        // given its listener, and cast to FrameLayout separately.
        view = Utils.findRequiredView(source, R.id.fl_share, "field 'mFLShare' and method 'onViewClicked'");
        target.mFLShare = Utils.castView(view, R.id.fl_share, "field 'mFLShare'", FrameLayout.class);
        viewFlShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_share_invitation, "method 'onViewClicked'");
        viewBtnShareInvitation = view;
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
        // A second unbind finds the target already null and throws rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRvComment = null;
        target.mLlEmpty = null;
        target.mFLShare = null;

        viewFlShare.setOnClickListener(null);
        viewFlShare = null;
        viewBtnShareInvitation.setOnClickListener(null);
        viewBtnShareInvitation = null;

        this.target = null;
    }
}
