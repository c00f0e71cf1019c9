// Stand-in for the Alibaba Baichuan trade SDK: the promotion service.
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;

public interface PromotionService {
    void showETicketDetail(Activity activity, long eTicketId, TradeProcessCallback callback);

    void showPromotions(Activity activity, String type, String param, FailureCallback callback);
}
