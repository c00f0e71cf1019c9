/*
 * Wires a TimeRemarkActivity to its inflated layout. The constructor looks up the remark EditText
 * into mEdtText and routes clicks on the confirm button to confirm(), and unbind() undoes both.
 */
package com.selnoto.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class TimeRemarkActivity_ViewBinding<T extends TimeRemarkActivity> implements Unbinder {
  protected T target;

  private View confirmView;

  @UiThread
  public TimeRemarkActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mEdtText = Utils.findRequiredViewAsType(source, R.id.edt_remark_input, "field 'mEdtText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirm'");
    confirmView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so one double tap does not run confirm
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEdtText = null;

    confirmView.setOnClickListener(null);
    confirmView = null;

    this.target = null;
  }
}
