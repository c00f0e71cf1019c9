/*
 * Connects a cash-gift detail screen's fields to views in its layout and releases them again
 * later. The one-argument constructor searches from the activity's window decor view. The
 * two-argument constructor finds five required views by id, checks each one's type and stores it
 * on the target. unbind detaches the target first, so a second call fails, then nulls every field
 * it set.
 */
package com.selnoto.android.ui.tool.cashgift;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class CashGiftDetailActivity_ViewBinding implements Unbinder {
  private CashGiftDetailActivity target;

  @UiThread
  public CashGiftDetailActivity_ViewBinding(CashGiftDetailActivity target) {
    // Delegates with the decor view as the search root, so the content view must already be set or
    // the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CashGiftDetailActivity_ViewBinding(CashGiftDetailActivity target, View source) {
    this.target = target;

    target.mEdtGivenName = Utils.findRequiredViewAsType(source, R.id.edt_given_name, "field 'mEdtGivenName'", EditText.class);
    target.mEdtPrice = Utils.findRequiredViewAsType(source, R.id.edt_amount, "field 'mEdtPrice'", EditText.class);
    target.mTxtRemark = Utils.findRequiredViewAsType(source, R.id.txt_remark, "field 'mTxtRemark'", TextView.class);
    target.mLayoutCashGiftTag = Utils.findRequiredViewAsType(source, R.id.layout_cash_gift_tag, "field 'mLayoutCashGiftTag'", TagFlowLayout.class);
    target.mBtnDelete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'mBtnDelete'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CashGiftDetailActivity target = this.target;
    // After the first unbind, target is null, so a repeated call throws IllegalStateException
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEdtGivenName = null;
    target.mEdtPrice = null;
    target.mTxtRemark = null;
    target.mLayoutCashGiftTag = null;
    target.mBtnDelete = null;
  }
}
