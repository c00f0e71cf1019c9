/*
 * Binds SetGroupNameActivity's name field and OK button. The constructor looks up both by id,
 * throws if either is missing or has the wrong type, and routes OK clicks through a debouncing
 * listener to target.onClick, which damps rapid repeat taps. unbind clears the field and the
 * listener and throws if called a second time.
 */
package com.selnoto.android.activity.tool.cooperation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class SetGroupNameActivity_ViewBinding<T extends SetGroupNameActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the listener.
   */
  private View okView;

  @UiThread
  public SetGroupNameActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtName = null;

    okView.setOnClickListener(null);
    okView = null;

    this.target = null;
  }
}
