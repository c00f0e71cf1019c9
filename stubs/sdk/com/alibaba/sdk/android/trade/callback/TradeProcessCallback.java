package com.alibaba.sdk.android.trade.callback;

public class TradeProcessCallback {
}
