package com.taobao.tae.sdk.model;

public class TradeResult {
}
