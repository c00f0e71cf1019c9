/*
 * Connects InvitationAddressSearchDialog to its layout. The constructor finds each required view,
 * stores it in the dialog's fields, and routes clicks on the clear icon, root and cancel views to
 * onViewClicked through debouncing listeners. unbind undoes this by clearing the fields and
 * detaching the listeners, and it throws if called again once target is null.
 */
package com.selnoto.android.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.prireno.R;
import com.selnoto.android.widget.RefreshRecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InvitationAddressSearchDialog_ViewBinding<T extends InvitationAddressSearchDialog> implements Unbinder {
  protected T target;

  /**
   * These clickable views are kept only so unbind can detach their listeners.
   */
  private View rootView;

  private View clearView;

  private View cancelView;

  @UiThread
  public InvitationAddressSearchDialog_ViewBinding(final T target, View source) {
    this.target = target;

    // Fails with the quoted description if the id is missing or the view has another type.
    target.keywordET = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'keywordET'", EditText.class);
    target.resultRV = Utils.findRequiredViewAsType(source, R.id.rv_result, "field 'resultRV'", RefreshRecyclerView.class);
    View view;
    // iv_clear is both a field and a click target, so it is looked up once and then cast for the
    // field.
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'mIvClear' and method 'onViewClicked'");
    target.mIvClear = Utils.castView(view, R.id.iv_clear, "field 'mIvClear'", ImageView.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_root, "method 'onViewClicked'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of detaching twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.keywordET = null;
    target.resultRV = null;
    target.mIvClear = null;

    clearView.setOnClickListener(null);
    clearView = null;
    rootView.setOnClickListener(null);
    rootView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;

    // Clearing target last marks the bindings as released.
    this.target = null;
  }
}
