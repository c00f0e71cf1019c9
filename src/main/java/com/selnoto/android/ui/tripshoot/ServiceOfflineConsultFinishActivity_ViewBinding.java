/*
 * Wires up the consult-finish screen's views. It assigns the tip text view and gives the three
 * link views click listeners that forward to the activity's onClick. Each clicked view is kept so
 * unbind can remove its listener, after which all references are dropped and the target is
 * forgotten.
 */
package com.selnoto.android.ui.tripshoot;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class ServiceOfflineConsultFinishActivity_ViewBinding<T extends ServiceOfflineConsultFinishActivity> implements Unbinder {
  protected T target;

  private View viewMoreGuestWork;

  private View viewMoreHotel;

  private View viewServiceWork;

  /**
   * Each required lookup throws if its id is missing from the layout. The three listeners are
   * debounced and all call the same onClick, which tells them apart by view id.
   */
  @UiThread
  public ServiceOfflineConsultFinishActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_more_guest_work, "method 'onClick'");
    viewMoreGuestWork = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_hotel, "method 'onClick'");
    viewMoreHotel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_service_work, "method 'onClick'");
    viewServiceWork = view;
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
    // Unbinding twice throws, because the target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTips = null;

    // The listeners are removed before the references are dropped, so the views stop holding the
    // activity through them.
    viewMoreGuestWork.setOnClickListener(null);
    viewMoreGuestWork = null;
    viewMoreHotel.setOnClickListener(null);
    viewMoreHotel = null;
    viewServiceWork.setOnClickListener(null);
    viewServiceWork = null;

    this.target = null;
  }
}
