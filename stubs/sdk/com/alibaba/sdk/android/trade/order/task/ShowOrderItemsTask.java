package com.alibaba.sdk.android.trade.order.task;

public class ShowOrderItemsTask {
}
