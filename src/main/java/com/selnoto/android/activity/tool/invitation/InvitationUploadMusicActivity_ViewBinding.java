/*
 * Wires the share-link TextView of an InvitationUploadMusicActivity and sends taps on its copy,
 * WeChat, QQ and email buttons to the single onViewClicked method, which tells them apart by view
 * id. The constructor looks up each view, keeps a reference to every button and sets a debouncing
 * listener on it. unbind reverses all of this once and throws if it is called again.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationUploadMusicActivity_ViewBinding<T extends InvitationUploadMusicActivity> implements Unbinder {

    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    protected T target;

    /**
     * Only buttons are kept here: unbind needs them to detach their listeners, while the text view
     * is reached through the target's field.
     */
    private View copyUrlView;
    private View wechatView;
    private View qqView;
    private View emailView;

    @UiThread
    public InvitationUploadMusicActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Throws if the layout has no view with this id or if the view is not a TextView.
        target.mTvShareUrl = Utils.findRequiredViewAsType(source, R.id.tv_share_url, "field 'mTvShareUrl'", TextView.class);
        View view;
        // All four buttons share one listener body that passes the clicked view on, so adding a
        // button means adding its id to the @OnClick list as well as a block here.
        view = Utils.findRequiredView(source, R.id.tv_copy_url, "method 'onViewClicked'");
        copyUrlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_wechat, "method 'onViewClicked'");
        wechatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_qq, "method 'onViewClicked'");
        qqView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_email, "method 'onViewClicked'");
        emailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }

        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind, which would otherwise dereference the nulled button
        // references.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvShareUrl = null;

        // Listeners are detached before the references are dropped, so a view that outlives the
        // activity no longer calls into it.
        copyUrlView.setOnClickListener(null);
        copyUrlView = null;

        wechatView.setOnClickListener(null);
        wechatView = null;

        qqView.setOnClickListener(null);
        qqView = null;

        emailView.setOnClickListener(null);
        emailView = null;

        this.target = null;
    }

}
