/*
 * Public task that shows the order confirm page for a list of items. It gives InitWaitTask an
 * OrderConfirmRunnable and the "api_showOrder" name, and turns any thrown exception into a 10008
 * failure that carries the exception's message.
 */
package com.alibaba.sdk.android.trade.order2;

import android.app.Activity;

import com.alibaba.sdk.android.message.Message;
import com.alibaba.sdk.android.task.InitWaitTask;
import com.alibaba.sdk.android.trace.AliSDKLogger;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.OrderItem;
import com.alibaba.sdk.android.util.CommonUtils;

import java.util.List;

public final class ShowOrderTask extends InitWaitTask {
  public ShowOrderTask(Activity activity, TradeProcessCallback callback, List<OrderItem> items) {
    super(activity, callback, new OrderConfirmRunnable(items, callback, activity), "api_showOrder");
  }
  
  protected final void doWhenException(Throwable throwable) {
    Message message = Message.create(10008, throwable.getMessage());
    AliSDKLogger.log("trade", message, throwable);
    // The failure is reported through the inherited failureCallback field via CommonUtils, not
    // through the constructor's callback.
    CommonUtils.onFailure(this.failureCallback, message.code, message.message);
  }
}
