/*
 * Connects the activity's view fields and click handler to its layout and later cuts those links.
 * The constructor looks up each required view by id, casts it to the field's type and stores it on
 * the target. The five clickable views get listeners that forward to target.onClick and are kept
 * in fields so unbind can clear them. unbind nulls the target, every view field and every
 * listener, and throws if called a second time.
 */
package com.selnoto.android.ui.tool.guest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.IndexSlider;

public class ToolGuestSelectMemberActivity_ViewBinding implements Unbinder {
    private ToolGuestSelectMemberActivity target;

    private View viewTvOk;
    private View viewIvBack;
    private View viewFlGroup;
    private View viewLlStatus;
    private View viewBtnReload;

    @UiThread
    public ToolGuestSelectMemberActivity_ViewBinding(ToolGuestSelectMemberActivity target) {
        // Searches the window's decor view, so it must run after setContentView, as onCreate does,
        // or the required views are not found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ToolGuestSelectMemberActivity_ViewBinding(final ToolGuestSelectMemberActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing or the view has the wrong type; the
        // quoted text names the field in that error.
        target.mTvGroup = Utils.findRequiredViewAsType(source, R.id.tv_guest_group, "field 'mTvGroup'", TextView.class);
        target.mIvGroupArrow = Utils.findRequiredViewAsType(source, R.id.iv_group_arrow, "field 'mIvGroupArrow'", ImageView.class);
        target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_guest_status, "field 'mTvStatus'", TextView.class);
        target.mIvStatusArrow = Utils.findRequiredViewAsType(source, R.id.iv_status_arrow, "field 'mIvStatusArrow'", ImageView.class);
        // tv_ok is both a field and a click target, so it is found once, cast for the field, and
        // given a listener.
        view = Utils.findRequiredView(source, R.id.tv_ok, "field 'mTvOK' and method 'onClick'");
        target.mTvOK = Utils.castView(view, R.id.tv_ok, "field 'mTvOK'", TextView.class);
        viewTvOk = view;
        // DebouncingOnClickListener ignores further clicks until a re-enable step it posts to the
        // main thread has run, so a fast double tap on OK starts only one submit.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", CircleProgressBar.class);
        target.mRvGuest = Utils.findRequiredViewAsType(source, R.id.rv_guest, "field 'mRvGuest'", RecyclerView.class);
        // Stored as a plain View, so no cast is needed.
        target.mFilterMask = Utils.findRequiredView(source, R.id.filter_mask, "field 'mFilterMask'");
        target.mFlFilterArea = Utils.findRequiredViewAsType(source, R.id.fl_filter, "field 'mFlFilterArea'", FrameLayout.class);
        target.mTvGuestEmpty = Utils.findRequiredViewAsType(source, R.id.tv_guest_empty, "field 'mTvGuestEmpty'", TextView.class);
        target.mLlError = Utils.findRequiredViewAsType(source, R.id.ll_error, "field 'mLlError'", LinearLayout.class);
        target.mSliderGuest = Utils.findRequiredViewAsType(source, R.id.slider_guest, "field 'mSliderGuest'", IndexSlider.class);
        target.mTvIndex = Utils.findRequiredViewAsType(source, R.id.tv_index, "field 'mTvIndex'", TextView.class);
        // Back, group, status and reload have no fields; the views are kept only so unbind can
        // remove their listeners.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        viewIvBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_group, "method 'onClick'");
        viewFlGroup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_status, "method 'onClick'");
        viewLlStatus = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_reload, "method 'onClick'");
        viewBtnReload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ToolGuestSelectMemberActivity target = this.target;
        // A second unbind finds target already null and fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first marks the binding as released before the fields are reset.
        this.target = null;

        target.mTvGroup = null;
        target.mIvGroupArrow = null;
        target.mTvStatus = null;
        target.mIvStatusArrow = null;
        target.mTvOK = null;
        target.mProgressBar = null;
        target.mRvGuest = null;
        target.mFilterMask = null;
        target.mFlFilterArea = null;
        target.mTvGuestEmpty = null;
        target.mLlError = null;
        target.mSliderGuest = null;
        target.mTvIndex = null;

        // Removing the listeners drops the references the anonymous listeners hold to the
        // activity.
        viewTvOk.setOnClickListener(null);
        viewTvOk = null;
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewFlGroup.setOnClickListener(null);
        viewFlGroup = null;
        viewLlStatus.setOnClickListener(null);
        viewLlStatus = null;
        viewBtnReload.setOnClickListener(null);
        viewBtnReload = null;
    }
}
