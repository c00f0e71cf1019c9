/*
 * Binds the five annotated view fields of CashGiftDetailActivity by finding their ids in source
 * and checking each view against the declared type. unbind clears the same fields so the activity
 * no longer holds the views.
 */
package com.selnoto.android.activity.tool.cashgift;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class CashGiftDetailActivity_ViewBinding<T extends CashGiftDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CashGiftDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The description strings name the field in the error that is raised when an id is missing or
    // has the wrong type.
    target.mEdtGivenName = Utils.findRequiredViewAsType(source, R.id.edt_given_name, "field 'mEdtGivenName'", EditText.class);
    target.mEdtPrice = Utils.findRequiredViewAsType(source, R.id.edt_amount, "field 'mEdtPrice'", EditText.class);
    target.mTxtRemark = Utils.findRequiredViewAsType(source, R.id.txt_remark, "field 'mTxtRemark'", TextView.class);
    target.mLayoutCashGiftTag = Utils.findRequiredViewAsType(source, R.id.layout_cash_gift_tag, "field 'mLayoutCashGiftTag'", TagFlowLayout.class);
    target.mBtnDelete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'mBtnDelete'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws here.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.mEdtGivenName = null;
    target.mEdtPrice = null;
    target.mTxtRemark = null;
    target.mLayoutCashGiftTag = null;
    target.mBtnDelete = null;

    this.target = null;
  }
}
