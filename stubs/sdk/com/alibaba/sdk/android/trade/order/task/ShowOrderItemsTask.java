// Stand-in for the Alibaba Baichuan trade SDK: opens the confirmation page for a list of items.
package com.alibaba.sdk.android.trade.order.task;

import android.app.Activity;

import com.alibaba.sdk.android.task.InitWaitTask;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.TradeOrderHelper;
import com.alibaba.sdk.android.trade.model.H5ConfirmPageUrlResp;
import com.alibaba.sdk.android.trade.model.InternalOrderItem;
import com.alibaba.sdk.android.trade.model.OrderItem;
import com.alibaba.sdk.android.util.CommonUtils;

import java.util.List;

public class ShowOrderItemsTask extends InitWaitTask {
    public ShowOrderItemsTask(final Activity activity, final TradeProcessCallback callback, final List<OrderItem> items) {
        super(activity, callback, new Runnable() {
            @Override
            public void run() {
                List<InternalOrderItem> internals = TradeOrderHelper.toInternalOrderItems(items, callback);
                if (internals == null) {
                    return;
                }
                H5ConfirmPageUrlResp resp = TradeOrderHelper.getConfirmPageUrl(internals);
                if (resp.success) {
                    TradeOrderHelper.showPage(activity, callback, resp.confirmPageURL);
                } else {
                    CommonUtils.onFailure(callback, 10008, resp.errorMsg);
                }
            }
        }, "api_showOrder");
    }

    @Override
    protected void doWhenException(Throwable t) {
        CommonUtils.onFailure(failureCallback, 10008, t.getMessage());
    }
}
