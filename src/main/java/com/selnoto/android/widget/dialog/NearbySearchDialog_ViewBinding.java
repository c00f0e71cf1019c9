/*
 * Binds NearbySearchDialog's keyword field, result list and clear icon into its fields, and routes
 * clicks on the clear icon, the root and cancel to its onViewClicked. The listeners filter out
 * rapid repeat clicks. unbind reverses both the field assignments and the click wiring, and may
 * run only once.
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

public class NearbySearchDialog_ViewBinding implements Unbinder {
  private NearbySearchDialog target;

  /**
   * Click-target views are kept here so unbind can detach their listeners.
   */
  private View clearView;

  private View rootView;

  private View cancelView;

  @UiThread
  public NearbySearchDialog_ViewBinding(NearbySearchDialog target) {
    // Uses the dialog window's decor view as the root, so all ids in the content layout are
    // reachable.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NearbySearchDialog_ViewBinding(final NearbySearchDialog target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of the wrong type, fails here with the quoted description rather than
    // later with a null field.
    target.keywordET = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'keywordET'", EditText.class);
    target.resultRV = Utils.findRequiredViewAsType(source, R.id.rv_result, "field 'resultRV'", RefreshRecyclerView.class);
    // iv_clear is both a field and a click target, so it is found once, cast for the field and
    // wired for the click.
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
    // A local copy lets the target's fields be cleared after this.target is nulled; a second call
    // finds null and throws.
    NearbySearchDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.keywordET = null;
    target.resultRV = null;
    target.mIvClear = null;

    // Detaching listeners stops taps from reaching a dialog whose fields are now null.
    clearView.setOnClickListener(null);
    clearView = null;
    rootView.setOnClickListener(null);
    rootView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
