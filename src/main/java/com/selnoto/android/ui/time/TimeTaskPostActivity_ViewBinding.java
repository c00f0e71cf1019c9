/*
 * Looks up each view of TimeTaskPostActivity by id, assigns it to the activity's matching field
 * and attaches click listeners that call the activity's handler methods. unbind reverses this. The
 * constructor must run after the content view is set, because it searches the window's decor view,
 * and unbind may only be called once.
 */
package com.selnoto.android.ui.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class TimeTaskPostActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null target marks the bindings as already released.
   */
  private TimeTaskPostActivity target;

  /**
   * Each clickable view is kept so unbind can remove its listener. contextET has no listener and
   * is not kept.
   */
  private View ivDateView;

  private View tvDateView;

  private View finishMeView;

  private View finishOtherView;

  private View postView;

  @UiThread
  public TimeTaskPostActivity_ViewBinding(TimeTaskPostActivity target) {
    // Binds against the whole window, so each id must be present in the layout set by
    // setContentView before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimeTaskPostActivity_ViewBinding(final TimeTaskPostActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description string names the field
    // and method in that error. castView then checks that the view has the expected type.
    view = Utils.findRequiredView(source, R.id.iv_date, "field 'dateIV' and method 'selectDate'");
    target.dateIV = Utils.castView(view, R.id.iv_date, "field 'dateIV'", ImageView.class);
    ivDateView = view;
    // ButterKnife's debouncing listener drops a repeated click that arrives before the previous
    // one has been handled, so a double tap does not open two dialogs or post twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectDate();
      }
    });
    // The date label and the calendar icon both open the same date picker.
    view = Utils.findRequiredView(source, R.id.tv_date, "field 'dateTV' and method 'selectDate'");
    target.dateTV = Utils.castView(view, R.id.tv_date, "field 'dateTV'", TextView.class);
    tvDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectDate();
      }
    });
    target.contextET = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'contextET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_finish_me, "field 'finishMeTV' and method 'selectFinishTarget'");
    target.finishMeTV = Utils.castView(view, R.id.tv_finish_me, "field 'finishMeTV'", TextView.class);
    finishMeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through so selectFinishTarget can toggle the option that was
        // tapped.
        target.selectFinishTarget(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_finish_other, "field 'finishOtherTV' and method 'selectFinishTarget'");
    target.finishOtherTV = Utils.castView(view, R.id.tv_finish_other, "field 'finishOtherTV'", TextView.class);
    finishOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectFinishTarget(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_post, "field 'postIV' and method 'clickPost'");
    target.postIV = Utils.castView(view, R.id.iv_post, "field 'postIV'", ImageView.class);
    postView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPost();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeTaskPostActivity target = this.target;
    // A second unbind call fails here rather than dereferencing views that have already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateIV = null;
    target.dateTV = null;
    target.contextET = null;
    target.finishMeTV = null;
    target.finishOtherTV = null;
    target.postIV = null;

    // Removing the listeners drops the anonymous classes that still refer to the activity.
    ivDateView.setOnClickListener(null);
    ivDateView = null;
    tvDateView.setOnClickListener(null);
    tvDateView = null;
    finishMeView.setOnClickListener(null);
    finishMeView = null;
    finishOtherView.setOnClickListener(null);
    finishOtherView = null;
    postView.setOnClickListener(null);
    postView = null;
  }
}
