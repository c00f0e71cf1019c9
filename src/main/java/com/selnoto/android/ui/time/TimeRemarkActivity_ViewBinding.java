/*
 * Binds TimeRemarkActivity's input field and routes debounced clicks on the confirm button to
 * confirm. Unbind clears both and may run only once.
 */
package com.selnoto.android.ui.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class TimeRemarkActivity_ViewBinding implements Unbinder {
  private TimeRemarkActivity target;

  /**
   * Held so that unbind can remove the listener set on it.
   */
  private View confirmView;

  @UiThread
  public TimeRemarkActivity_ViewBinding(TimeRemarkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimeRemarkActivity_ViewBinding(final TimeRemarkActivity target, View source) {
    this.target = target;

    View view;
    target.mEdtText = Utils.findRequiredViewAsType(source, R.id.edt_remark_input, "field 'mEdtText'", EditText.class);
    // The confirm button must exist but is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirm'");
    confirmView = view;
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
    TimeRemarkActivity target = this.target;
    // A null target means unbind already ran, so the second call throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mEdtText = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
