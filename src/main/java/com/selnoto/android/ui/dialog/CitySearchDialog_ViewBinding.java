/*
 * Wires CitySearchDialog to its layout. The constructor stores the keyword field, the result list
 * and the clear icon on the target. Clicks on the clear icon, the root layout and the cancel text
 * go to target.onViewClicked through debounced listeners. unbind nulls those fields and clears the
 * click listeners once; a second call throws.
 */
package com.selnoto.android.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.ui.RefreshRecyclerView;

public class CitySearchDialog_ViewBinding<T extends CitySearchDialog> implements Unbinder {
  protected T target;

  private View clearView;

  private View rootView;

  private View cancelView;

  @UiThread
  public CitySearchDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.keywordET = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'keywordET'", EditText.class);
    target.resultRV = Utils.findRequiredViewAsType(source, R.id.rv_result, "field 'resultRV'", RefreshRecyclerView.class);
    // The clear icon is both a field and a click target, so it is looked up once and then cast to
    // ImageView. The cast throws if the layout gives that id another view type.
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'mIvClear' and method 'onViewClicked'");
    target.mIvClear = Utils.castView(view, R.id.iv_clear, "field 'mIvClear'", ImageView.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The root layout gets a click listener too, which is how taps on it close the dialog.
    view = Utils.findRequiredView(source, R.id.ll_root, "method 'onViewClicked'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    cancelView = view;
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

    target.keywordET = null;
    target.resultRV = null;
    target.mIvClear = null;

    // Listeners are cleared before the references are dropped, so the views no longer call into
    // the dialog.
    clearView.setOnClickListener(null);
    clearView = null;
    rootView.setOnClickListener(null);
    rootView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
