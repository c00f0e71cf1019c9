/*
 * Holds the arguments of one add-to-cart request and, when run, hands them unchanged to
 * CartNavigator.openCartWithItem, which builds the item page URL and starts the trade web
 * activity.
 */
package com.alibaba.sdk.android.trade.cart;

import android.app.Activity;

import com.alibaba.sdk.android.task.AbsRunnable;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;

import java.util.Map;

final class AddTaokeItemToCartTask extends AbsRunnable {
    final Activity activity;
    final TradeProcessCallback callback;
    final String itemId;
    final Map map;
    final TaokeParams params;
    final CartServiceImpl service;
    final String title;

    AddTaokeItemToCartTask(CartServiceImpl cartServiceImpl, Activity activity, TradeProcessCallback tradeProcessCallback, String title, String itemId, Map map, TaokeParams taokeParams) {
        super();
        this.service = cartServiceImpl;
        this.activity = activity;
        this.callback = tradeProcessCallback;
        this.title = title;
        this.itemId = itemId;
        this.map = map;
        this.params = taokeParams;
    }

    @Override
    public final void runWithoutException() {
        // The raw map field is passed where openCartWithItem declares Map<String, String>, so
        // callers must supply string keys and values or an unchecked conversion slips through.
        CartNavigator.openCartWithItem(this.activity, this.callback, this.title, this.itemId, this.map, this.params);
    }
}
