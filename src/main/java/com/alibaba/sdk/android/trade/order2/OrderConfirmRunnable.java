/*
 * Turns a caller's order list into internal items, asks for an H5 confirm-page URL for them, and
 * opens that page in the given activity. If the URL request fails, the response is handed to an
 * OrderFailureRunnable posted to the UI thread through the trade executor. If the items cannot be
 * converted, the run stops.
 */
package com.alibaba.sdk.android.trade.order2;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.TradeConfig;
import com.alibaba.sdk.android.trade.impl.TradeOrderHelper;
import com.alibaba.sdk.android.trade.model.H5ConfirmPageUrlResp;
import com.alibaba.sdk.android.trade.model.InternalOrderItem;
import com.alibaba.sdk.android.util.ResourceUtils;

import java.util.List;

final class OrderConfirmRunnable implements Runnable {
  final Activity activity;
  
  final TradeProcessCallback callback;
  
  final List items;
  
  OrderConfirmRunnable(List items, TradeProcessCallback callback, Activity activity) {
    this.items = items;
    this.callback = callback;
    this.activity = activity;
  }
  
  public final void run() {
    // The callback goes to the converter along with the items; a null result ends the run here
    // without this method calling the callback.
    List<InternalOrderItem> list = TradeOrderHelper.toInternalOrderItems(this.items, this.callback);
    if (list == null)
      return; 
    H5ConfirmPageUrlResp h5ConfirmPageUrlResp = TradeOrderHelper.getConfirmPageUrl(list);
    if (h5ConfirmPageUrlResp.success) {
      String title = ResourceUtils.getString("com_taobao_tae_sdk_trade_title");
      TradeOrderHelper.showPage(this.activity, this.callback, h5ConfirmPageUrlResp.confirmPageURL);
      return;
    } 
    TradeConfig.executorService.postUITask(new OrderFailureRunnable(this, h5ConfirmPageUrlResp));
  }
}
