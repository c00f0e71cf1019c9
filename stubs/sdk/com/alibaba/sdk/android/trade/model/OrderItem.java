// Stand-in for the Alibaba Baichuan trade SDK: an item to order.
package com.alibaba.sdk.android.trade.model;

public class OrderItem {
    public String itemId;
    public int quantity;
}
