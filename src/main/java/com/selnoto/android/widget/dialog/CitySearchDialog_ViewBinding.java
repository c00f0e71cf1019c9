/*
 * Wires a CitySearchDialog to its views. It fills the keyword field, result list and clear icon
 * fields. Taps on the clear icon, the root layout and the cancel text go to onViewClicked, which
 * switches on the view id, and each tap listener debounces rapid repeats. unbind, callable once,
 * clears the three fields and the three listeners.
 */
package com.selnoto.android.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.RefreshRecyclerView;

public class CitySearchDialog_ViewBinding implements Unbinder {
  private CitySearchDialog target;

  private View viewIvClear;

  private View viewLlRoot;

  private View viewTvCancel;

  @UiThread
  public CitySearchDialog_ViewBinding(CitySearchDialog target) {
    // Looks views up from the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CitySearchDialog_ViewBinding(final CitySearchDialog target, View source) {
    this.target = target;

    View view;
    target.keywordET = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'keywordET'", EditText.class);
    target.resultRV = Utils.findRequiredViewAsType(source, R.id.rv_result, "field 'resultRV'", RefreshRecyclerView.class);
    // The clear icon is both a field and a click target. It is found once, cast to ImageView for
    // the field, and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'mIvClear' and method 'onViewClicked'");
    target.mIvClear = Utils.castView(view, R.id.iv_clear, "field 'mIvClear'", ImageView.class);
    viewIvClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The root layout gets the same handler, which treats its tap as a dismiss.
    view = Utils.findRequiredView(source, R.id.ll_root, "method 'onViewClicked'");
    viewLlRoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    viewTvCancel = view;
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
    CitySearchDialog target = this.target;
    // Throws on a second call, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.keywordET = null;
    target.resultRV = null;
    target.mIvClear = null;

    viewIvClear.setOnClickListener(null);
    viewIvClear = null;
    viewLlRoot.setOnClickListener(null);
    viewLlRoot = null;
    viewTvCancel.setOnClickListener(null);
    viewTvCancel = null;
  }
}
