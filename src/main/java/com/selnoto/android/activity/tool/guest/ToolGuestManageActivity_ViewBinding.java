/*
 * Wires the guest-management screen's views into fields of the target activity and sends taps on
 * eight controls to its one onClick(View) method. The constructor looks up each view by id in the
 * source view and keeps its own reference to each clickable view. unbind reverses all of this: it
 * nulls the target's fields, removes each listener, and clears target. It must run once after
 * construction, and a second call throws IllegalStateException.
 */
package com.selnoto.android.activity.tool.guest;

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
import com.selnoto.android.ui.IndexSlider;

public class ToolGuestManageActivity_ViewBinding<T extends ToolGuestManageActivity> implements Unbinder {

    protected T target;
    /**
     * Clickable views are kept here only so unbind can remove their listeners. Apart from the
     * cancel-select view, none of them has a field on the target, so these are the only references
     * to them.
     */
    private View viewCancelSelect;
    private View viewOk;
    private View viewGroup;
    private View viewStatus;
    private View viewUpdateStatus;
    private View viewChangeGroup;
    private View viewDelete;
    private View viewReload;

    @UiThread
    public ToolGuestManageActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent from source or the view is not of the given
        // class. The string argument names the field or method in that error message.
        target.mTvGroup = Utils.findRequiredViewAsType(source, R.id.tv_guest_group, "field 'mTvGroup'", TextView.class);
        target.mIvGroupArrow = Utils.findRequiredViewAsType(source, R.id.iv_group_arrow, "field 'mIvGroupArrow'", ImageView.class);
        target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_guest_status, "field 'mTvStatus'", TextView.class);
        target.mIvStatusArrow = Utils.findRequiredViewAsType(source, R.id.iv_status_arrow, "field 'mIvStatusArrow'", ImageView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", CircleProgressBar.class);
        target.mRvGuest = Utils.findRequiredViewAsType(source, R.id.rv_guest, "field 'mRvGuest'", RecyclerView.class);
        target.mTvSelectedCount = Utils.findRequiredViewAsType(source, R.id.tv_selected_count, "field 'mTvSelectedCount'", TextView.class);
        // The filter mask is fetched without a type check, so any View is accepted for
        // mFilterMask.
        target.mFilterMask = Utils.findRequiredView(source, R.id.filter_mask, "field 'mFilterMask'");
        target.mFlFilterArea = Utils.findRequiredViewAsType(source, R.id.fl_filter, "field 'mFlFilterArea'", FrameLayout.class);
        target.mTvGuestEmpty = Utils.findRequiredViewAsType(source, R.id.tv_guest_empty, "field 'mTvGuestEmpty'", TextView.class);
        target.mLlError = Utils.findRequiredViewAsType(source, R.id.ll_error, "field 'mLlError'", LinearLayout.class);
        target.mSliderGuest = Utils.findRequiredViewAsType(source, R.id.slider_guest, "field 'mSliderGuest'", IndexSlider.class);
        target.mTvIndex = Utils.findRequiredViewAsType(source, R.id.tv_index, "field 'mTvIndex'", TextView.class);
        // The cancel-select view is both a target field and a click source. It is found once, then
        // cast for the field, and the description names both uses.
        view = Utils.findRequiredView(source, R.id.tv_cancel_select, "field 'mTvCancelSelect' and method 'onClick'");
        target.mTvCancelSelect = Utils.castView(view, R.id.tv_cancel_select, "field 'mTvCancelSelect'", TextView.class);
        viewCancelSelect = view;
        // DebouncingOnClickListener ignores further clicks until it re-enables itself on a later
        // main-thread pass, so a burst of taps reaches onClick once. All eight listeners forward
        // to the same target method, which has to tell the views apart by v.getId().
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views used only for clicks are looked up untyped, because only setOnClickListener is
        // called on them.
        view = Utils.findRequiredView(source, R.id.tv_ok, "method 'onClick'");
        viewOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_group, "method 'onClick'");
        viewGroup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_status, "method 'onClick'");
        viewStatus = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_update_status, "method 'onClick'");
        viewUpdateStatus = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_change_group, "method 'onClick'");
        viewChangeGroup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onClick'");
        viewDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_reload, "method 'onClick'");
        viewReload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target doubles as the bound flag: null means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvGroup = null;
        target.mIvGroupArrow = null;
        target.mTvStatus = null;
        target.mIvStatusArrow = null;
        target.mProgressBar = null;
        target.mRvGuest = null;
        target.mTvSelectedCount = null;
        target.mFilterMask = null;
        target.mFlFilterArea = null;
        target.mTvGuestEmpty = null;
        target.mLlError = null;
        target.mSliderGuest = null;
        target.mTvIndex = null;
        target.mTvCancelSelect = null;

        // Listeners are removed before the references are dropped. The anonymous listeners capture
        // target, so otherwise the views would still hold the activity.
        viewCancelSelect.setOnClickListener(null);
        viewCancelSelect = null;
        viewOk.setOnClickListener(null);
        viewOk = null;
        viewGroup.setOnClickListener(null);
        viewGroup = null;
        viewStatus.setOnClickListener(null);
        viewStatus = null;
        viewUpdateStatus.setOnClickListener(null);
        viewUpdateStatus = null;
        viewChangeGroup.setOnClickListener(null);
        viewChangeGroup = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;
        viewReload.setOnClickListener(null);
        viewReload = null;

        // Clearing target last is what makes any later unbind call throw.
        this.target = null;
    }
}
