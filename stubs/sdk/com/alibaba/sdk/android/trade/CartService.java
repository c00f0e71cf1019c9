// Stand-in for the Alibaba Baichuan trade SDK: the shopping cart service.
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;

import java.util.Map;

public interface CartService {
    void addItem2Cart(Activity activity, TradeProcessCallback callback, String title, String openItemId, Map<String, String> params);

    void addTaoKeItem2Cart(Activity activity, TradeProcessCallback callback, String title, String openItemId, Map<String, String> params,
                           TaokeParams taokeParams);

    void showCart(Activity activity, TradeProcessCallback callback);
}
