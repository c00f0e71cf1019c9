package com.alibaba.sdk.android.trade.ui;

public class TradeWebViewActivity {
}
