/*
 * Binds the reply input field into InvitationCommentReplyActivity and sends clicks on the send
 * icon and on the root layout to the activity's onViewClicked, which tells them apart by view id.
 * If any required view is absent, the constructor fails. unbind clears the field, removes both
 * listeners and the target, and throws if called a second time.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationCommentReplyActivity_ViewBinding<T extends InvitationCommentReplyActivity> implements Unbinder {
    protected T target;

    private View viewIvReply;
    private View viewRlRoot;

    @UiThread
    public InvitationCommentReplyActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.etReply = Utils.findRequiredViewAsType(source, R.id.et_reply, "field 'etReply'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_reply, "method 'onViewClicked'");
        viewIvReply = view;
        // The debouncing listener suppresses a click delivered before the previous one has
        // finished dispatching, so a repeated tap is less likely to post two replies.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_root, "method 'onViewClicked'");
        viewRlRoot = view;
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
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.etReply = null;

        viewIvReply.setOnClickListener(null);
        viewIvReply = null;
        viewRlRoot.setOnClickListener(null);
        viewRlRoot = null;

        this.target = null;
    }
}
