package com.alibaba.sdk.android.trade.model;

public class InternalOrderItem {
}
