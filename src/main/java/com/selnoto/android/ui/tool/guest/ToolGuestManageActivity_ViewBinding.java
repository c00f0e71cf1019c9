/*
 * Connects the guest management screen's views to fields on ToolGuestManageActivity and sends taps
 * on eight of its views to the activity's single onClick(View) method. The constructor looks up
 * fourteen views under a root view and stores them in the activity's fields. It then attaches a
 * debouncing click listener to each clickable view, and keeps that view in a field of its own.
 * unbind() reverses all of this: it nulls the activity's fields, removes every listener and drops
 * the activity. It can run once per binding.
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

/**
 * Lives from the activity's view setup until unbind(). The view* fields hold only the views that
 * received a click listener, so that unbind() can detach them later.
 */
public class ToolGuestManageActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(). A null here is how a second unbind() call is detected.
   */
  private ToolGuestManageActivity target;

  /**
   * tv_cancel_select is the one clickable view that is also copied into an activity field
   * (mTvCancelSelect). The other seven clickable views are kept only here.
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
  public ToolGuestManageActivity_ViewBinding(ToolGuestManageActivity target) {
    // The window's decor view is the search root, so the activity's content view has to be set
    // before this constructor runs, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ToolGuestManageActivity_ViewBinding(final ToolGuestManageActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type. The
    // quoted field description goes into that exception's message.
    target.mTvGroup = Utils.findRequiredViewAsType(source, R.id.tv_guest_group, "field 'mTvGroup'", TextView.class);
    target.mIvGroupArrow = Utils.findRequiredViewAsType(source, R.id.iv_group_arrow, "field 'mIvGroupArrow'", ImageView.class);
    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_guest_status, "field 'mTvStatus'", TextView.class);
    target.mIvStatusArrow = Utils.findRequiredViewAsType(source, R.id.iv_status_arrow, "field 'mIvStatusArrow'", ImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", CircleProgressBar.class);
    target.mRvGuest = Utils.findRequiredViewAsType(source, R.id.rv_guest, "field 'mRvGuest'", RecyclerView.class);
    target.mTvSelectedCount = Utils.findRequiredViewAsType(source, R.id.tv_selected_count, "field 'mTvSelectedCount'", TextView.class);
    // mFilterMask is stored as a plain View, so no type check or cast is done for it.
    target.mFilterMask = Utils.findRequiredView(source, R.id.filter_mask, "field 'mFilterMask'");
    target.mFlFilterArea = Utils.findRequiredViewAsType(source, R.id.fl_filter, "field 'mFlFilterArea'", FrameLayout.class);
    target.mTvGuestEmpty = Utils.findRequiredViewAsType(source, R.id.tv_guest_empty, "field 'mTvGuestEmpty'", TextView.class);
    target.mLlError = Utils.findRequiredViewAsType(source, R.id.ll_error, "field 'mLlError'", LinearLayout.class);
    target.mSliderGuest = Utils.findRequiredViewAsType(source, R.id.slider_guest, "field 'mSliderGuest'", IndexSlider.class);
    target.mTvIndex = Utils.findRequiredViewAsType(source, R.id.tv_index, "field 'mTvIndex'", TextView.class);
    // One local variable is reused for each clickable view. Each lookup is assigned to a view*
    // field before the next one replaces it.
    View view;
    // The view is first found as a plain View so that it can take a listener, then cast for the
    // typed field. Both failure messages name the field and the method.
    view = Utils.findRequiredView(source, R.id.tv_cancel_select, "field 'mTvCancelSelect' and method 'onClick'");
    target.mTvCancelSelect = Utils.castView(view, R.id.tv_cancel_select, "field 'mTvCancelSelect'", TextView.class);
    viewCancelSelect = view;
    // Butter Knife's DebouncingOnClickListener ignores a click that arrives before it re-enables
    // itself after the previous one. A quick double tap therefore calls target.onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener passes the tapped view through, so the activity tells the actions apart
        // by v.getId().
        target.onClick(v);
      }
    });
    // This view has no matching field on the activity and is bound only for clicks.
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
    // The reload button is the last of the eight click bindings, and unbind() detaches it last as
    // well.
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
    // The target is copied to a local and the field is nulled before any other clearing. A
    // repeated call therefore fails fast instead of running on cleared fields.
    ToolGuestManageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the activity from holding views of its old hierarchy after
    // unbinding.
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

    // Each listener is an anonymous class that holds the activity. Removing it from the view
    // breaks that reference before the view field is cleared.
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
  }
}
