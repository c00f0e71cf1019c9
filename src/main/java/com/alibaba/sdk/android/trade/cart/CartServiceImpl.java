/*
 * Implements the cart service entry points. Each one validates its arguments, wraps the work in a
 * runnable and passes it to CommonUtils.startInitWaitTask with an API name. Invalid input is
 * reported synchronously through the callback and nothing is started; the add-to-cart paths run
 * AddTaokeItemToCartTask, and showCart runs OpenCartTask.
 */
package com.alibaba.sdk.android.trade.cart;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.CartService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.util.CommonUtils;

import java.util.Map;

public final class CartServiceImpl implements CartService {
    /**
     * Shared by both add-to-cart methods; taokeParams is null for the plain variant, so the
     * navigator skips taoke registration.
     */
    private void startCartTask(Activity activity, TradeProcessCallback tradeProcessCallback, String title, String openItemId, Map<String, String> map, TaokeParams taokeParams, String apiName) {
        AddTaokeItemToCartTask addTaokeItemToCartTask = new AddTaokeItemToCartTask(this, activity, tradeProcessCallback, title, openItemId, map, taokeParams);
        CommonUtils.startInitWaitTask(activity, tradeProcessCallback, addTaokeItemToCartTask, apiName);
    }

    @Override
    public final void addItem2Cart(Activity activity, TradeProcessCallback tradeProcessCallback, String title, String openItemId, Map<String, String> map) {
        // TextUtils.isEmpty covers both null and empty ids, so this path never builds the task
        // without an item id.
        if (TextUtils.isEmpty(openItemId)) {
            CommonUtils.onFailure(tradeProcessCallback, ResultCode.create(14, "openItemId"));
            return;
        }
        startCartTask(activity, tradeProcessCallback, title, openItemId, map, null, "api_addItem2Cart");
    }

    @Override
    public final void addTaoKeItem2Cart(Activity activity, TradeProcessCallback tradeProcessCallback, String title, String openItemId, Map<String, String> map, TaokeParams taokeParams) {
        // The taoke variant also requires a non-null params object with a non-empty pid; the null
        // check comes first, so reading pid cannot throw.
        if (taokeParams == null || TextUtils.isEmpty(taokeParams.pid) || TextUtils.isEmpty(openItemId)) {
            CommonUtils.onFailure(tradeProcessCallback, ResultCode.create(14, "openItemId, taokeParams, taokeParams.pid"));
            return;
        }
        startCartTask(activity, tradeProcessCallback, title, openItemId, map, taokeParams, "api_addTaoKeItem2Cart");
    }

    @Override
    public final void showCart(Activity activity, TradeProcessCallback tradeProcessCallback) {
        CommonUtils.startInitWaitTask(activity, tradeProcessCallback, new OpenCartTask(this, tradeProcessCallback, activity), "api_showCart");
    }
}
