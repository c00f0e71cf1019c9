/*
 * Binds a CommonDialog. It fills the title and message fields and the two button fields. Taps on
 * both buttons are debounced and routed to onViewClicked with the tapped view. unbind, callable
 * once, nulls all four fields and removes both listeners.
 */
package com.selnoto.android.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class CommonDialog_ViewBinding implements Unbinder {
  private CommonDialog target;

  private View viewBtnNegative;

  private View viewBtnPositive;

  @UiThread
  public CommonDialog_ViewBinding(CommonDialog target) {
    // The decor view is the lookup root, so this must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommonDialog_ViewBinding(final CommonDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvMessage'", TextView.class);
    // Each button is found once and used twice: it is cast to TextView for the field and kept as
    // the click target. A missing id, or a view that is not a TextView, throws.
    view = Utils.findRequiredView(source, R.id.btn_negative, "field 'tvNegative' and method 'onViewClicked'");
    target.tvNegative = Utils.castView(view, R.id.btn_negative, "field 'tvNegative'", TextView.class);
    viewBtnNegative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_positive, "field 'tvPositive' and method 'onViewClicked'");
    target.tvPositive = Utils.castView(view, R.id.btn_positive, "field 'tvPositive'", TextView.class);
    viewBtnPositive = view;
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
    CommonDialog target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvMessage = null;
    target.tvNegative = null;
    target.tvPositive = null;

    // Removing the listeners stops taps from reaching a dialog whose fields are now null.
    viewBtnNegative.setOnClickListener(null);
    viewBtnNegative = null;
    viewBtnPositive.setOnClickListener(null);
    viewBtnPositive = null;
  }
}
