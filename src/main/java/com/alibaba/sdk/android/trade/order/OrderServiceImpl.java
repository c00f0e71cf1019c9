/*
 * Implements the order service entry points. The SKU variants go through startOrderTask, which
 * wraps the arguments in a ShowOrderTask and runs it through CommonUtils.startInitWaitTask under
 * an API name; that task later calls OrderPageLauncher. The order list and the single taoke order
 * instead start their own tasks directly with execute, without the init wait step.
 */
package com.alibaba.sdk.android.trade.order;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.OrderService;
import com.alibaba.sdk.android.trade.order.task.ShowOrderItemsTask;
import com.alibaba.sdk.android.trade.order2.ShowTaokeOrderTask;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.OrderItem;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.util.CommonUtils;

import java.util.List;
import java.util.Map;

public final class OrderServiceImpl implements OrderService {
    /**
     * isTv is passed through to OrderPageLauncher, where it switches the URL fragment from sku to
     * tvsku.
     */
    private void startOrderTask(Activity activity, TradeProcessCallback tradeProcessCallback, String title, String openItemId, Map<String, String> map, TaokeParams taokeParams, String apiName, boolean isTv) {
        ShowOrderTask showOrderTask = new ShowOrderTask(this, activity, tradeProcessCallback, title, openItemId, map, taokeParams, isTv);
        CommonUtils.startInitWaitTask(activity, tradeProcessCallback, showOrderTask, apiName);
    }

    @Override
    public final void showOrder(Activity activity, TradeProcessCallback tradeProcessCallback, List<OrderItem> list) {
        // No argument check happens here, and the task is started directly rather than through
        // startInitWaitTask.
        new ShowOrderItemsTask(activity, tradeProcessCallback, list).execute(new Void[0]);
    }

    @Override
    public final void showOrderWithSKU(Activity activity, TradeProcessCallback tradeProcessCallback, String title, String openItemId, Map<String, String> map) {
        // There is no item id check here; OrderPageLauncher rejects an empty openItemId when the
        // task runs and reports it through the callback.
        startOrderTask(activity, tradeProcessCallback, title, openItemId, map, null, "api_showOrderWithSKU", false);
    }

    @Override
    public final void showTaoKeOrderWithSKU(Activity activity, TradeProcessCallback tradeProcessCallback, String title, String openItemId, Map<String, String> map, TaokeParams taokeParams) {
        // The taoke variants check params and pid up front, so bad input fails synchronously
        // before the init wait task is started.
        if (taokeParams == null || TextUtils.isEmpty(taokeParams.pid) || TextUtils.isEmpty(openItemId)) {
            CommonUtils.onFailure(tradeProcessCallback, ResultCode.create(14, "openItemId, taokeParams, taokeParams.pid"));
            return;
        }
        startOrderTask(activity, tradeProcessCallback, title, openItemId, map, taokeParams, "api_showTaokeOrderWithSKU", false);
    }

    @Override
    public final void showTaoKeTvOrderWithSKU(Activity activity, TradeProcessCallback tradeProcessCallback, String title, String openItemId, Map<String, String> map, TaokeParams taokeParams) {
        if (taokeParams == null || TextUtils.isEmpty(taokeParams.pid) || TextUtils.isEmpty(openItemId)) {
            // Same checks as the non-TV taoke variant, with a differently worded field list in the
            // error.
            CommonUtils.onFailure(tradeProcessCallback, ResultCode.create(14, "taokeParams,taokeParams.pid,openItemId"));
            return;
        }
        startOrderTask(activity, tradeProcessCallback, title, openItemId, map, taokeParams, "api_showTaokeTvOrderWithSKU", true);
    }

    @Override
    public final void showTaokeOrder(Activity activity, TradeProcessCallback tradeProcessCallback, OrderItem orderItem, TaokeParams taokeParams) {
        // Like showOrder, this bypasses startInitWaitTask and does no argument check before
        // execute.
        new ShowTaokeOrderTask(activity, tradeProcessCallback, orderItem, taokeParams).execute(new Void[0]);
    }

    @Override
    public final void showTvOrderWithSKU(Activity activity, TradeProcessCallback tradeProcessCallback, String title, String openItemId, Map<String, String> map) {
        startOrderTask(activity, tradeProcessCallback, title, openItemId, map, null, "api_showTvOrderWithSKU", true);
    }
}
