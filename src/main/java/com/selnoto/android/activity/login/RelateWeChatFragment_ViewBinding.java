/*
 * Binds RelateWeChatFragment's views and clicks. The constructor looks up the number field and the
 * Next button inside source and assigns them to the fragment's fields. It routes clicks on Next
 * and on back to toNext and close through debouncing listeners. unbind reverses all of this and
 * may run only once, because a second call throws IllegalStateException.
 */
package com.selnoto.android.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class RelateWeChatFragment_ViewBinding<T extends RelateWeChatFragment> implements Unbinder {
  protected T target;

  /**
   * The clicked views are kept here so that unbind can detach their listeners. The back view has
   * no field on the fragment, so backView is its only reference.
   */
  private View nextView;

  private View backView;

  @UiThread
  public RelateWeChatFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted text describes the binding in the exception that Utils raises when the id is
    // missing or the view has the wrong type.
    target.mobileET = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mobileET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'nextTV' and method 'toNext'");
    target.nextTV = Utils.castView(view, R.id.tv_next, "field 'nextTV'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toNext();
      }
    });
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

    target.mobileET = null;
    target.nextTV = null;

    // Removing the listeners drops the anonymous classes that capture target, before the view
    // references themselves are cleared.
    nextView.setOnClickListener(null);
    nextView = null;
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
