/*
 * Wires the views of a TimeTaskPostActivity to its fields and click handlers, and undoes that
 * wiring on request. The constructor looks up each required view in the source view and casts it
 * into a target field. For each clickable view it also keeps the view and attaches a debounced
 * listener that calls back into the target. unbind nulls the same fields and detaches those
 * listeners, so it needs the constructor to have run first, and it may run only once.
 */
package com.selnoto.android.activity.time;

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

public class TimeTaskPostActivity_ViewBinding<T extends TimeTaskPostActivity> implements Unbinder {
  protected T target;

  /**
   * Five such view fields exist only so unbind can remove their click listeners; the content edit
   * text gets no listener, so it has no field here.
   */
  private View dateIVView;

  private View dateTVView;

  private View finishMeView;

  private View finishOtherView;

  private View postView;

  @UiThread
  public TimeTaskPostActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method, and appears in the exception thrown if
    // the layout lacks this id, so a missing view fails at binding time.
    view = Utils.findRequiredView(source, R.id.iv_date, "field 'dateIV' and method 'selectDate'");
    target.dateIV = Utils.castView(view, R.id.iv_date, "field 'dateIV'", ImageView.class);
    dateIVView = view;
    // The date icon and the date text both route to selectDate, so tapping either opens the same
    // date choice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_date, "field 'dateTV' and method 'selectDate'");
    target.dateTV = Utils.castView(view, R.id.tv_date, "field 'dateTV'", TextView.class);
    dateTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectDate();
      }
    });
    target.contextET = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'contextET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_finish_me, "field 'finishMeTV' and method 'selectFinishTarget'");
    target.finishMeTV = Utils.castView(view, R.id.tv_finish_me, "field 'finishMeTV'", TextView.class);
    finishMeView = view;
    // The two finish-target texts share selectFinishTarget and pass the tapped view, which is how
    // the target tells them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectFinishTarget(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_finish_other, "field 'finishOtherTV' and method 'selectFinishTarget'");
    target.finishOtherTV = Utils.castView(view, R.id.tv_finish_other, "field 'finishOtherTV'", TextView.class);
    finishOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectFinishTarget(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_post, "field 'postIV' and method 'clickPost'");
    target.postIV = Utils.castView(view, R.id.iv_post, "field 'postIV'", ImageView.class);
    postView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPost();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dateIV = null;
    target.dateTV = null;
    target.contextET = null;
    target.finishMeTV = null;
    target.finishOtherTV = null;
    target.postIV = null;

    // Listeners are detached before the view references are dropped, since each anonymous listener
    // holds the target.
    dateIVView.setOnClickListener(null);
    dateIVView = null;
    dateTVView.setOnClickListener(null);
    dateTVView = null;
    finishMeView.setOnClickListener(null);
    finishMeView = null;
    finishOtherView.setOnClickListener(null);
    finishOtherView = null;
    postView.setOnClickListener(null);
    postView = null;

    this.target = null;
  }
}
