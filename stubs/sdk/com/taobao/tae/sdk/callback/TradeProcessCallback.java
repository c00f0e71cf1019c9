package com.taobao.tae.sdk.callback;

public class TradeProcessCallback {
}
