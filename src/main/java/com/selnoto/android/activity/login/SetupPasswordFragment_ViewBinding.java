/*
 * Binds SetupPasswordFragment's description, password field, visibility icon, Next and Skip. The
 * constructor assigns these to the fragment's fields and wires the icon, Next, Skip and back to
 * switchVisibility, next, skip and close through debouncing listeners. unbind clears the
 * fragment's fields and every listener, and throws IllegalStateException if it runs a second time.
 */
package com.selnoto.android.activity.login;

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

public class SetupPasswordFragment_ViewBinding<T extends SetupPasswordFragment> implements Unbinder {
  protected T target;

  /**
   * There is one reference per clicked view, so unbind can remove exactly the listeners the
   * constructor set.
   */
  private View visibilityView;

  private View nextView;

  private View skipView;

  private View backView;

  @UiThread
  public SetupPasswordFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Views that only need a field are found and cast in a single call.
    target.descriptionTV = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'descriptionTV'", TextView.class);
    target.passwordET = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'passwordET'", EditText.class);
    // The visibility icon, Next and Skip are each both a field and a click target. Each is fetched
    // once with findRequiredView, cast for the field, and kept for unbind.
    view = Utils.findRequiredView(source, R.id.iv_visibility, "field 'visibilityIV' and method 'switchVisibility'");
    target.visibilityIV = Utils.castView(view, R.id.iv_visibility, "field 'visibilityIV'", ImageView.class);
    visibilityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchVisibility();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'nextTV' and method 'next'");
    target.nextTV = Utils.castView(view, R.id.tv_next, "field 'nextTV'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_skip, "field 'skipTV' and method 'skip'");
    target.skipTV = Utils.castView(view, R.id.tv_skip, "field 'skipTV'", TextView.class);
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.skip();
      }
    });
    // Back is only a click target, so it is found without a cast and gets no fragment field.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'close'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fragment's fields are nulled first, then each click listener is removed and its view
    // reference dropped. Clearing target last is what makes any later unbind hit the guard above.
    target.descriptionTV = null;
    target.passwordET = null;
    target.visibilityIV = null;
    target.nextTV = null;
    target.skipTV = null;

    visibilityView.setOnClickListener(null);
    visibilityView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    skipView.setOnClickListener(null);
    skipView = null;
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
