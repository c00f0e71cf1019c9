/*
 * Connects a TimeSelectDateDialog to its views. It looks up the date picker into the dialog's
 * field and attaches debounced click listeners to the OK and cancel views, which call the dialog's
 * clickOk and clickCancel. unbind releases all of these, and it may be called only once.
 */
package com.selnoto.android.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.DatePicker;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class TimeSelectDateDialog_ViewBinding implements Unbinder {
  private TimeSelectDateDialog target;

  private View okButton;
  private View cancelButton;

  @UiThread
  public TimeSelectDateDialog_ViewBinding(TimeSelectDateDialog dialog) {
		// The window's decor view serves as the lookup root, so the dialog's content view must
		// already be set when this runs.
		this(dialog, dialog.getWindow().getDecorView());
  }

  @UiThread
  public TimeSelectDateDialog_ViewBinding(final TimeSelectDateDialog target, View view) {
    this.target = target;
    // This throws if the layout has no date_picker view of that type; the message names the field
    // that could not be bound.
    target.datePicker = Utils.findRequiredViewAsType(view, R.id.date_picker, "field 'datePicker'", DatePicker.class);

    okButton = Utils.findRequiredView(view, R.id.tv_ok, "method 'clickOk'");
    // The debouncing listener ignores a repeat click that arrives before the previous one has been
    // handled, so a double tap does not report the date twice.
    okButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOk();
      }
    });
    cancelButton = Utils.findRequiredView(view, R.id.tv_cancel, "method 'clickCancel'");
    cancelButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeSelectDateDialog target = this.target;
    // target is cleared first and used as the "bound" marker, so a second unbind throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.datePicker = null;

    // Removing the listeners drops their references to the dialog, so the detached views no longer
    // keep it reachable.
    okButton.setOnClickListener(null);
    okButton = null;
    cancelButton.setOnClickListener(null);
    cancelButton = null;
  }
}
