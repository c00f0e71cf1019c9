/*
 * Connects a TimeDialog to its views: the constructor looks up the message text and the two
 * buttons in the source view and stores them in the dialog's fields. Both buttons send clicks to
 * the same onViewClicked, so the dialog tells them apart by the clicked view. unbind undoes this
 * and works only once, because a second call finds the target null and throws.
 */
package com.selnoto.android.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class TimeDialog_ViewBinding<T extends TimeDialog> implements Unbinder {
  protected T target;

  private View negativeView;

  private View positiveView;

  @UiThread
  public TimeDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.messageTV = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'messageTV'", TextView.class);
    // The description string names the field and the method, so the error message is clear if the
    // layout has no such id.
    view = Utils.findRequiredView(source, R.id.btn_negative, "field 'negativeBTN' and method 'onViewClicked'");
    target.negativeBTN = Utils.castView(view, R.id.btn_negative, "field 'negativeBTN'", Button.class);
    // The raw view is kept so unbind can remove its click listener later.
    negativeView = view;
    // The debouncing listener filters out rapid repeat clicks, so one quick double tap does not
    // run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_positive, "field 'positiveBTN' and method 'onViewClicked'");
    target.positiveBTN = Utils.castView(view, R.id.btn_positive, "field 'positiveBTN'", Button.class);
    positiveView = view;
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
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.messageTV = null;
    target.negativeBTN = null;
    target.positiveBTN = null;

    // Listeners are cleared before the references are dropped, so the views stop holding the
    // anonymous listeners that capture the target.
    negativeView.setOnClickListener(null);
    negativeView = null;
    positiveView.setOnClickListener(null);
    positiveView = null;

    this.target = null;
  }
}
