/*
 * Connects InvitationOverviewActivity to the views of its layout and sends their focus and click
 * events to the activity, then undoes all of it in unbind. The constructor looks up each required
 * view under the source view. It assigns the typed views to the target's fields and keeps a
 * private reference to every view that received a listener. unbind uses those references to detach
 * the listeners, then clears the target's fields and drops the target. A binding can therefore be
 * unbound only once.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationOverviewActivity_ViewBinding<T extends InvitationOverviewActivity> implements Unbinder {
    /**
     * Activity whose fields are filled and whose handlers are called; unbind sets it to null, and
     * a null target marks the binding as already cleared.
     */
    protected T target;
    /**
     * Views that received a listener are kept here only so unbind can detach the listener later;
     * the activity's own fields cannot be used for this because unbind clears them first.
     */
    private View etTitleView;
    private View tvMusicView;
    private View ivBackView;
    private View ivMoreView;
    private View btnCreateView;
    private View tvPreviewView;
    private View tvShareView;

    @UiThread
    public InvitationOverviewActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
        target.mIvNotifyDot = Utils.findRequiredView(source, R.id.iv_notify_dot, "field 'mIvNotifyDot'");
        View view;
        // One lookup of et_name serves two purposes: it fills mEtTitle and it carries the focus
        // listener, which passes only the new focus state to the activity.
        view = Utils.findRequiredView(source, R.id.et_name, "field 'mEtTitle' and method 'onFocusChanged'");
        target.mEtTitle = Utils.castView(view, R.id.et_name, "field 'mEtTitle'", EditText.class);
        etTitleView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onFocusChanged(hasFocus);
            }
        });
        target.mRvModule = Utils.findRequiredViewAsType(source, R.id.rv_module, "field 'mRvModule'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.tv_music, "field 'mTvMusic' and method 'onViewClicked'");
        target.mTvMusic = Utils.castView(view, R.id.tv_music, "field 'mTvMusic'", TextView.class);
        tvMusicView = view;
        // DebouncingOnClickListener filters out rapid repeated clicks, so a quick double tap does
        // not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The back, more, create, preview and share views are not stored on the activity; they
        // only register clicks, and all six click views call the same onViewClicked(View) with the
        // clicked view.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_more, "method 'onViewClicked'");
        ivMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_create, "method 'onViewClicked'");
        btnCreateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_preview, "method 'onViewClicked'");
        tvPreviewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_share, "method 'onViewClicked'");
        tvShareView = view;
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
        // The target is copied into a local and checked first, so a second unbind fails with a
        // clear message instead of a NullPointerException on the view references cleared below.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mRlRoot = null;
        target.mIvNotifyDot = null;
        target.mEtTitle = null;
        target.mRvModule = null;
        target.mTvMusic = null;
        // Each listener is removed before its reference is dropped, because once the field is null
        // there is no way to reach the view to detach it.
        etTitleView.setOnFocusChangeListener(null);
        etTitleView = null;
        tvMusicView.setOnClickListener(null);
        tvMusicView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        ivMoreView.setOnClickListener(null);
        ivMoreView = null;
        btnCreateView.setOnClickListener(null);
        btnCreateView = null;
        tvPreviewView.setOnClickListener(null);
        tvPreviewView = null;
        tvShareView.setOnClickListener(null);
        tvShareView = null;

        this.target = null;
    }
}
