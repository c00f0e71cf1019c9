/*
 * Wires CommonDialog to its layout. The constructor stores the title view, the message view and
 * both button views on the target. Button clicks go to target.onViewClicked through debounced
 * listeners. unbind clears these fields and listeners, and it throws if called a second time.
 */
package com.selnoto.android.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class CommonDialog_ViewBinding<T extends CommonDialog> implements Unbinder {
  protected T target;

  private View negativeView;

  private View positiveView;

  @UiThread
  public CommonDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvtitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvtitle'", TextView.class);
    target.mTvMessgae = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvMessgae'", TextView.class);
    // Each button is both a field and a click target, so one lookup serves both. castView throws
    // if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.btn_negative, "field 'mBtnNegative' and method 'onViewClicked'");
    target.mBtnNegative = Utils.castView(view, R.id.btn_negative, "field 'mBtnNegative'", TextView.class);
    negativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_positive, "field 'mBtnPositive' and method 'onViewClicked'");
    target.mBtnPositive = Utils.castView(view, R.id.btn_positive, "field 'mBtnPositive'", TextView.class);
    positiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvtitle = null;
    target.mTvMessgae = null;
    target.mBtnNegative = null;
    target.mBtnPositive = null;

    // Removing the listeners stops the views from calling back into a dialog whose fields are now
    // null.
    negativeView.setOnClickListener(null);
    negativeView = null;
    positiveView.setOnClickListener(null);
    positiveView = null;

    this.target = null;
  }
}
