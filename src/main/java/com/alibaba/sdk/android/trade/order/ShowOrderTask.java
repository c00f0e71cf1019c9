/*
 * Carries one order request's arguments from OrderServiceImpl until startInitWaitTask runs it,
 * then hands them to OrderPageLauncher.launchOrder.
 */
package com.alibaba.sdk.android.trade.order;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;

import java.util.Map;

final class ShowOrderTask implements Runnable {
    final Activity activity;
    final TradeProcessCallback callback;
    final boolean isTv;
    final String itemId;
    final Map map;
    final TaokeParams params;
    final OrderServiceImpl service;
    final String title;

    ShowOrderTask(OrderServiceImpl orderServiceImpl, Activity activity, TradeProcessCallback tradeProcessCallback, String title, String itemId, Map map, TaokeParams taokeParams, boolean isTv) {
        this.service = orderServiceImpl;
        this.activity = activity;
        this.callback = tradeProcessCallback;
        this.title = title;
        this.itemId = itemId;
        this.map = map;
        this.params = taokeParams;
        this.isTv = isTv;
    }

    @Override
    public final void run() {
        // launchOrder is static, so calling it through INSTANCE behaves the same as calling it on
        // the class; isTv chooses the tvsku fragment there.
        OrderPageLauncher.INSTANCE.launchOrder(this.activity, this.callback, this.itemId, this.map, this.params, this.isTv);
    }
}
