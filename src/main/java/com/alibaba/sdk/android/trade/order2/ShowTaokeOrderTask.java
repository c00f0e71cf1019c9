/*
 * Public task that shows the confirm page for a single taoke order. It gives InitWaitTask a
 * TaokeOrderConfirmRunnable and the "api_showTaokeOrder" name, and turns any thrown exception into
 * a logged 10008 failure that carries the exception's message.
 */
package com.alibaba.sdk.android.trade.order2;

import android.app.Activity;

import com.alibaba.sdk.android.message.Message;
import com.alibaba.sdk.android.task.InitWaitTask;
import com.alibaba.sdk.android.trace.AliSDKLogger;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.OrderItem;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.util.CommonUtils;

public final class ShowTaokeOrderTask extends InitWaitTask {
  public ShowTaokeOrderTask(Activity activity, TradeProcessCallback callback, OrderItem item, TaokeParams params) {
    // The TaokeParams are not checked here; the runnable checks them when it runs.
    super(activity, callback, new TaokeOrderConfirmRunnable(params, callback, item, activity), "api_showTaokeOrder");
  }
  
  protected final void doWhenException(Throwable throwable) {
    Message message = Message.create(10008, throwable.getMessage());
    AliSDKLogger.log("trade", message, throwable);
    CommonUtils.onFailure(this.failureCallback, message.code, message.message);
  }
}
