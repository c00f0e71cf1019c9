/*
 * Binds the views of CashGiftPostActivity's layout into the activity's fields and routes clicks on
 * the background, save button and more-info row to its onClick. The constructor looks up each view
 * by id, failing on a missing or mistyped one, and keeps the three clickable views so unbind can
 * detach their listeners. unbind clears every field and listener and marks the binding cleared by
 * nulling target.
 */
package com.selnoto.android.activity.tool.cashgift;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class CashGiftPostActivity_ViewBinding<T extends CashGiftPostActivity> implements Unbinder {
  /**
   * Set to null by unbind; a null target means the bindings are already gone.
   */
  protected T target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners.
   */
  private View backgroundView;

  private View saveView;

  private View moreInfoView;

  @UiThread
  public CashGiftPostActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is absent from the layout or the view has a different
    // type.
    target.mLayoutCashGiftTag = Utils.findRequiredViewAsType(source, R.id.layout_cash_gift_tag, "field 'mLayoutCashGiftTag'", TagFlowLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_background, "field 'mLayoutBackground' and method 'onClick'");
    target.mLayoutBackground = Utils.castView(view, R.id.layout_background, "field 'mLayoutBackground'", FrameLayout.class);
    backgroundView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // which keeps rapid taps on save from running onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtName'", EditText.class);
    target.mEdtPrice = Utils.findRequiredViewAsType(source, R.id.edt_price, "field 'mEdtPrice'", EditText.class);
    target.mEdtRemark = Utils.findRequiredViewAsType(source, R.id.edt_remark, "field 'mEdtRemark'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'mBtnSave' and method 'onClick'");
    target.mBtnSave = Utils.castView(view, R.id.btn_save, "field 'mBtnSave'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_more_info, "field 'mLayoutMoreInfo' and method 'onClick'");
    target.mLayoutMoreInfo = Utils.castView(view, R.id.layout_more_info, "field 'mLayoutMoreInfo'", LinearLayout.class);
    moreInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mLayoutRemarkTag = Utils.findRequiredViewAsType(source, R.id.layout_remark_tag, "field 'mLayoutRemarkTag'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLayoutCashGiftTag = null;
    target.mLayoutBackground = null;
    target.mEtName = null;
    target.mEdtPrice = null;
    target.mEdtRemark = null;
    target.mBtnSave = null;
    target.mLayoutMoreInfo = null;
    target.mLayoutRemarkTag = null;

    // Listeners are removed before the references are dropped so the views no longer call into the
    // activity.
    backgroundView.setOnClickListener(null);
    backgroundView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    moreInfoView.setOnClickListener(null);
    moreInfoView = null;

    this.target = null;
  }
}
