/*
 * Handles a one-item taoke order. It first requires TaokeParams with a pid, then converts the
 * item, requests a confirm-page URL, opens the page and records the order with TaokeTracker. A
 * failed URL response is posted to the UI thread as a TaokeOrderFailureRunnable. Missing params or
 * a missing pid fail at once with result code 14, naming both fields.
 */
package com.alibaba.sdk.android.trade.order2;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.TaokeTracker;
import com.alibaba.sdk.android.trade.impl.TradeConfig;
import com.alibaba.sdk.android.trade.impl.TradeOrderHelper;
import com.alibaba.sdk.android.trade.model.H5ConfirmPageUrlResp;
import com.alibaba.sdk.android.trade.model.InternalOrderItem;
import com.alibaba.sdk.android.trade.model.OrderItem;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.util.CommonUtils;
import com.alibaba.sdk.android.util.ResourceUtils;

import java.util.ArrayList;

final class TaokeOrderConfirmRunnable implements Runnable {
  final Activity activity;
  
  final TradeProcessCallback callback;
  
  final OrderItem item;
  
  final TaokeParams params;
  
  TaokeOrderConfirmRunnable(TaokeParams params, TradeProcessCallback callback, OrderItem item, Activity activity) {
    this.params = params;
    this.callback = callback;
    this.item = item;
    this.activity = activity;
  }
  
  public final void run() {
    // TextUtils.isEmpty treats null and "" the same, so a pid that is null or empty takes the code
    // 14 branch below.
    if (this.params != null && !TextUtils.isEmpty(this.params.pid)) {
      InternalOrderItem internalOrderItem = TradeOrderHelper.toInternalOrderItem(this.item, this.callback);
      if (internalOrderItem == null)
        return; 
      // The confirm-page helper takes a list, so the single converted item goes into a list of
      // capacity one.
      ArrayList<InternalOrderItem> items = new ArrayList<InternalOrderItem>(1);
      items.add(internalOrderItem);
      H5ConfirmPageUrlResp h5ConfirmPageUrlResp = TradeOrderHelper.getConfirmPageUrl(items);
      if (h5ConfirmPageUrlResp.success) {
        String title = ResourceUtils.getString("com_taobao_tae_sdk_trade_title");
        TradeOrderHelper.showPage(this.activity, this.callback, h5ConfirmPageUrlResp.confirmPageURL);
        // The order is tracked only on the success path, after showPage; a failed URL request
        // records nothing.
        TaokeTracker.trackOrder(internalOrderItem.itemId, this.params);
        return;
      } 
      TradeConfig.executorService.postUITask(new TaokeOrderFailureRunnable(this, h5ConfirmPageUrlResp));
      return;
    } 
    CommonUtils.onFailure(this.callback, ResultCode.create(14, new Object[] { "taokeParams, taokeParams.pid" }));
  }
}
