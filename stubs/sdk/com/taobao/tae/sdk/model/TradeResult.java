// Stand-in for the Taobao TAE trade SDK: the orders a trade paid or failed to pay.
package com.taobao.tae.sdk.model;

import java.util.List;

public class TradeResult {
    public List<Long> paySuccessOrders;
    public List<Long> payFailedOrders;
}
