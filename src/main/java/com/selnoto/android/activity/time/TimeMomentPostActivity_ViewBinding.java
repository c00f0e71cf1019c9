/*
 * Connects TimeMomentPostActivity to its layout. The constructor looks up each required view by
 * id, stores it in the activity's bound fields, and routes clicks on the location, photo, close
 * and post views to onViewClicked. unbind reverses this exactly once, clearing the fields and
 * detaching the listeners.
 */
package com.selnoto.android.activity.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;

public class TimeMomentPostActivity_ViewBinding<T extends TimeMomentPostActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; a null value means the bindings are already
   * gone.
   */
  protected T target;

  /**
   * The four clickable views are kept so unbind can detach their listeners.
   */
  private View locationView;

  private View closeView;

  private View postView;

  private View photoView;

  @UiThread
  public TimeMomentPostActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with the quoted description when the id is absent, so the layout
    // must contain every bound id with a matching view type.
    target.dateTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'dateTimeTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_location, "field 'locationTV' and method 'onViewClicked'");
    target.locationTV = Utils.castView(view, R.id.tv_location, "field 'locationTV'", TextView.class);
    locationView = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable step posted after the
    // first click has run on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.contentET = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'contentET'", EditText.class);
    target.contentRL = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'contentRL'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_photo, "field 'photoIV' and method 'onViewClicked'");
    target.photoIV = Utils.castView(view, R.id.iv_photo, "field 'photoIV'", NetworkDraweeView.class);
    photoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rootRL = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rootRL'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_post, "method 'onViewClicked'");
    postView = view;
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
    // A second unbind throws rather than doing nothing, because target is nulled at the end of the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dateTimeTV = null;
    target.locationTV = null;
    target.contentET = null;
    target.contentRL = null;
    target.photoIV = null;
    target.rootRL = null;

    locationView.setOnClickListener(null);
    locationView = null;
    photoView.setOnClickListener(null);
    photoView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    postView.setOnClickListener(null);
    postView = null;

    this.target = null;
  }
}
