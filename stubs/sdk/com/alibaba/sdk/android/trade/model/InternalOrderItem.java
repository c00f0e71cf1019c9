// Stand-in for the Alibaba Baichuan trade SDK: an item to order, by its numeric id.
package com.alibaba.sdk.android.trade.model;

public class InternalOrderItem {
    public Long itemId;
    public int quantity;
}
