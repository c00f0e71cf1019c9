// Stand-in for the Alibaba Baichuan trade SDK: the orders a trade paid or failed to pay.
package com.alibaba.sdk.android.trade.model;

import java.util.List;

public class TradeResult {
    public List<Long> paySuccessOrders;
    public List<Long> payFailedOrders;
}
