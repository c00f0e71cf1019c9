/*
 * Opens the cart page when run. It first publishes its callback to CallbackContext, because
 * CartNavigator.openCart does not set it, and then lets the navigator launch the trade web
 * activity.
 */
package com.alibaba.sdk.android.trade.cart;

import android.app.Activity;

import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.task.AbsRunnable;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;

final class OpenCartTask extends AbsRunnable {
    final Activity activity;
    final TradeProcessCallback callback;
    final CartServiceImpl service;

    OpenCartTask(CartServiceImpl cartServiceImpl, TradeProcessCallback tradeProcessCallback, Activity activity) {
        super();
        this.service = cartServiceImpl;
        this.callback = tradeProcessCallback;
        this.activity = activity;
    }

    @Override
    public final void runWithoutException() {
        CallbackContext.tradeProcessCallback = this.callback;
        CartNavigator.openCart(this.activity);
    }
}
