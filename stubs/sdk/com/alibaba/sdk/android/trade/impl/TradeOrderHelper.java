package com.alibaba.sdk.android.trade.impl;

public class TradeOrderHelper {
}
