// Stand-in for the Alibaba Baichuan trade SDK: the callback of the trade page in progress.
package com.alibaba.sdk.android.callback;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;

public class CallbackContext {
    public static TradeProcessCallback tradeProcessCallback;
}
