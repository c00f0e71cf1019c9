/*
 * Connects the dialog's four annotated fields to views in its window and sends clicks on those
 * views, and on the root, to onViewClicked. The one-argument constructor searches the dialog
 * window's decor view, so it only finds the views after setContentView.
 * TimeCategorySelector.onCreate sets the layout before it calls ButterKnife.bind. unbind undoes
 * both the field assignments and the listeners, and it may run only once.
 */
package com.selnoto.android.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class TimeCategorySelector_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a second unbind is detected.
   */
  private TimeCategorySelector target;

  /**
   * The views are kept here, apart from the target's fields, so unbind can remove their listeners;
   * the root has no field on the target, so this is its only reference.
   */
  private View taskView;
  private View messageView;
  private View costView;
  private View closeView;
  private View rootView;

  @UiThread
  public TimeCategorySelector_ViewBinding(TimeCategorySelector target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimeCategorySelector_ViewBinding(final TimeCategorySelector target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the field and method when the id is
    // missing from the layout, and castView throws when the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.tv_task, "field 'taskTV' and method 'onViewClicked'");
    target.taskTV = Utils.castView(view, R.id.tv_task, "field 'taskTV'", TextView.class);
    taskView = view;
    // DebouncingOnClickListener drops clicks that come right after another one, so a quick double
    // tap cannot start two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Every listener forwards to the same method, which tells the views apart by getId().
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_message, "field 'messageTV' and method 'onViewClicked'");
    target.messageTV = Utils.castView(view, R.id.tv_message, "field 'messageTV'", TextView.class);
    messageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cost, "field 'costTV' and method 'onViewClicked'");
    target.costTV = Utils.castView(view, R.id.tv_cost, "field 'costTV'", TextView.class);
    costView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'closeIV' and method 'onViewClicked'");
    target.closeIV = Utils.castView(view, R.id.iv_close, "field 'closeIV'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The root is bound only for clicks, so a tap on it reaches the same close case as the icon.
    view = Utils.findRequiredView(source, R.id.fl_root, "method 'onViewClicked'");
    rootView = view;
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
    TimeCategorySelector target = this.target;
    // A second call fails here instead of reaching views that were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the dialog's bound fields are null, so any later animation or click handling that
    // reads them would fail.
    target.taskTV = null;
    target.messageTV = null;
    target.costTV = null;
    target.closeIV = null;

    taskView.setOnClickListener(null);
    taskView = null;
    messageView.setOnClickListener(null);
    messageView = null;
    costView.setOnClickListener(null);
    costView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
