/*
 * Binds the add-entry screen: eight required views are assigned to the activity's fields, and
 * three of them send clicks to its onClick. The clickable views are also held here, so unbind can
 * remove their listeners after clearing the target's fields. unbind works once; a second call
 * throws.
 */
package com.selnoto.android.ui.tool.cashgift;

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

public class CashGiftPostActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private CashGiftPostActivity target;

  private View backgroundView;

  private View saveView;

  private View moreInfoView;

  @UiThread
  public CashGiftPostActivity_ViewBinding(CashGiftPostActivity target) {
    // Searches from the window decor view, so the activity's content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CashGiftPostActivity_ViewBinding(final CashGiftPostActivity target, View source) {
    this.target = target;

    target.mLayoutCashGiftTag = Utils.findRequiredViewAsType(source, R.id.layout_cash_gift_tag, "field 'mLayoutCashGiftTag'", TagFlowLayout.class);
    View view;
    // The untyped lookup keeps the View for both the cast and the listener, and a missing id fails
    // with a message naming the field and the method.
    view = Utils.findRequiredView(source, R.id.layout_background, "field 'mLayoutBackground' and method 'onClick'");
    target.mLayoutBackground = Utils.castView(view, R.id.layout_background, "field 'mLayoutBackground'", FrameLayout.class);
    backgroundView = view;
    // The background, the save button and the more-info row share the activity's onClick, which
    // branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtName'", EditText.class);
    target.mEdtPrice = Utils.findRequiredViewAsType(source, R.id.edt_price, "field 'mEdtPrice'", EditText.class);
    target.mEdtRemark = Utils.findRequiredViewAsType(source, R.id.edt_remark, "field 'mEdtRemark'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'mBtnSave' and method 'onClick'");
    target.mBtnSave = Utils.castView(view, R.id.btn_save, "field 'mBtnSave'", Button.class);
    saveView = view;
    // Debounced, so a second tap on save that arrives before the listener resets is dropped rather
    // than calling onClick again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_more_info, "field 'mLayoutMoreInfo' and method 'onClick'");
    target.mLayoutMoreInfo = Utils.castView(view, R.id.layout_more_info, "field 'mLayoutMoreInfo'", LinearLayout.class);
    moreInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLayoutRemarkTag = Utils.findRequiredViewAsType(source, R.id.layout_remark_tag, "field 'mLayoutRemarkTag'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CashGiftPostActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutCashGiftTag = null;
    target.mLayoutBackground = null;
    target.mEtName = null;
    target.mEdtPrice = null;
    target.mEdtRemark = null;
    target.mBtnSave = null;
    target.mLayoutMoreInfo = null;
    target.mLayoutRemarkTag = null;

    // Removing listeners from the held views drops their references to the activity.
    backgroundView.setOnClickListener(null);
    backgroundView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    moreInfoView.setOnClickListener(null);
    moreInfoView = null;
  }
}
