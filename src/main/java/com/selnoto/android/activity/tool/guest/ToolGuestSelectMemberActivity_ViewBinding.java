/*
 * Wires the activity's views and click handlers to a layout root when constructed, and releases
 * them in unbind. The constructor fills each view field with a required lookup, which fails if the
 * id is missing or the view has the wrong type. Five clickable views get debouncing listeners that
 * all forward to target.onClick, which then switches on the view id. References to those five
 * views are kept so that unbind can detach their listeners before it drops target, which makes a
 * second unbind throw.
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

public class ToolGuestSelectMemberActivity_ViewBinding<T extends ToolGuestSelectMemberActivity> implements Unbinder {
  /**
   * Null after unbind; unbind checks it to reject a second call.
   */
  protected T target;

  /**
   * Click views are held only so unbind can remove their listeners.
   */
  private View viewIvBack;

  private View viewBtnReload;

  private View viewFlGroup;

  private View viewLlStatus;

  private View viewTvOk;

  @UiThread
  public ToolGuestSelectMemberActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvGroup = Utils.findRequiredViewAsType(source, R.id.tv_guest_group, "field 'mTvGroup'", TextView.class);
    target.mIvGroupArrow = Utils.findRequiredViewAsType(source, R.id.iv_group_arrow, "field 'mIvGroupArrow'", ImageView.class);
    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_guest_status, "field 'mTvStatus'", TextView.class);
    target.mIvStatusArrow = Utils.findRequiredViewAsType(source, R.id.iv_status_arrow, "field 'mIvStatusArrow'", ImageView.class);
    // tv_ok is both a bound field and a click target, so it is looked up once and then cast to
    // TextView.
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'mTvOK' and method 'onClick'");
    target.mTvOK = Utils.castView(view, R.id.tv_ok, "field 'mTvOK'", TextView.class);
    viewTvOk = view;
    // The debouncing listener suppresses rapid repeat clicks, so a double tap on OK does not
    // submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", CircleProgressBar.class);
    target.mRvGuest = Utils.findRequiredViewAsType(source, R.id.rv_guest, "field 'mRvGuest'", RecyclerView.class);
    target.mFilterMask = Utils.findRequiredView(source, R.id.filter_mask, "field 'mFilterMask'");
    target.mFlFilterArea = Utils.findRequiredViewAsType(source, R.id.fl_filter, "field 'mFlFilterArea'", FrameLayout.class);
    target.mTvGuestEmpty = Utils.findRequiredViewAsType(source, R.id.tv_guest_empty, "field 'mTvGuestEmpty'", TextView.class);
    target.mLlError = Utils.findRequiredViewAsType(source, R.id.ll_error, "field 'mLlError'", LinearLayout.class);
    target.mSliderGuest = Utils.findRequiredViewAsType(source, R.id.slider_guest, "field 'mSliderGuest'", IndexSlider.class);
    target.mTvIndex = Utils.findRequiredViewAsType(source, R.id.tv_index, "field 'mTvIndex'", TextView.class);
    // iv_back has no field in the activity; it is looked up only to attach the click handler.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_group, "method 'onClick'");
    viewFlGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_status, "method 'onClick'");
    viewLlStatus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reload, "method 'onClick'");
    viewBtnReload = view;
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
    // Throws if bindings were already cleared, so a second call fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls each bound field so the activity holds no view references after unbinding.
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

    // The anonymous listeners capture target, so detaching them stops the views from keeping the
    // activity reachable.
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

    // Cleared last; its null value is what marks this binding as spent.
    this.target = null;
  }
}
