/*
 * Task with a progress dialog that fetches the trade result for the order ids held by its
 * TradeWebViewActivity and stores that result on the activity. An empty answer or a thrown
 * exception is logged under "trade", and result code 10009 is then set on the activity.
 */
package com.alibaba.sdk.android.trade.result;

import android.app.Activity;

import com.alibaba.sdk.android.message.Message;
import com.alibaba.sdk.android.task.TaskWithDialog;
import com.alibaba.sdk.android.trace.AliSDKLogger;
import com.alibaba.sdk.android.trade.impl.TradeOrderHelper;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.ui.TradeWebViewActivity;
import com.alibaba.sdk.android.util.ResourceUtils;

public final class PayResultTask extends TaskWithDialog {
  public PayResultTask(Activity activity) {
    super(activity);
  }
  
  protected final Object asyncExecute(Object[] params) {
    // The task assumes its activity is a TradeWebViewActivity; for any other activity this cast
    // throws ClassCastException.
    TradeWebViewActivity tradeWebViewActivity = (TradeWebViewActivity)this.activity;
    TradeResult tradeResult = TradeOrderHelper.queryTradeResult(tradeWebViewActivity.orderIds);
    // The result counts as empty when it is null or when both its paid and failed order lists are
    // null.
    if (tradeResult == null || (tradeResult.payFailedOrders == null && tradeResult.paySuccessOrders == null)) {
      AliSDKLogger.log("trade", Message.create(10009, "empty orders"));
      tradeWebViewActivity.setResult(10009);
    } else {
      tradeWebViewActivity.setResult(tradeResult);
    } 
    return null;
  }
  
  protected final void doFinally() {
    super.doFinally();
  }
  
  protected final void doWhenException(Throwable throwable) {
    AliSDKLogger.log("trade", Message.create(10009, throwable.getMessage()));
    ((TradeWebViewActivity)this.activity).setResult(10009);
  }
  
  protected final void onPreExecute() {
    this.dialogHelper.showProgressDialog(ResourceUtils.getString("com_taobao_tae_sdk_trade_confirm_progress_message"));
  }
}
