/*
 * Assigns the dialog's message view and its two buttons from the window, and sends clicks on both
 * buttons to onViewClicked. The one-argument constructor searches the dialog's decor view, so the
 * layout must already be set; TimeDialog.onCreate calls setContentView before ButterKnife.bind.
 * unbind clears the fields and both listeners, and it throws if run a second time.
 */
package com.selnoto.android.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class TimeDialog_ViewBinding implements Unbinder {
  private TimeDialog target;

  /**
   * Held so unbind can detach the listeners without going through the target's fields.
   */
  private View negativeView;
  private View positiveView;

  @UiThread
  public TimeDialog_ViewBinding(TimeDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimeDialog_ViewBinding(final TimeDialog target, View source) {
    this.target = target;

    View view;
    // The message view takes no clicks, so it is found and typed in one step and needs no view
    // reference of its own.
    target.messageTV = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'messageTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_negative, "field 'negativeBTN' and method 'onViewClicked'");
    target.negativeBTN = Utils.castView(view, R.id.btn_negative, "field 'negativeBTN'", Button.class);
    negativeView = view;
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
    TimeDialog target = this.target;
    // target is set to null next, so this check turns a repeated unbind into an
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageTV = null;
    target.negativeBTN = null;
    target.positiveBTN = null;

    negativeView.setOnClickListener(null);
    negativeView = null;
    positiveView.setOnClickListener(null);
    positiveView = null;
  }
}
