/*
 * Reports a failed taoke confirm-page request: it folds the response's error code and message into
 * a 10008 message, logs it under "trade" and sends it to the parent runnable's callback.
 */
package com.alibaba.sdk.android.trade.order2;

import com.alibaba.sdk.android.message.Message;
import com.alibaba.sdk.android.trace.AliSDKLogger;
import com.alibaba.sdk.android.trade.model.H5ConfirmPageUrlResp;

final class TaokeOrderFailureRunnable implements Runnable {
  final H5ConfirmPageUrlResp resp;
  
  final TaokeOrderConfirmRunnable parent;
  
  TaokeOrderFailureRunnable(TaokeOrderConfirmRunnable parent, H5ConfirmPageUrlResp resp) {
    this.parent = parent;
    this.resp = resp;
  }
  
  public final void run() {
    Message message = Message.create(10008, " code " + this.resp.errorCode + " msg = " + this.resp.errorMsg);
    AliSDKLogger.log("trade", message);
    this.parent.callback.onFailure(message.code, message.message);
  }
}
