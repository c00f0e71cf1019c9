package com.alibaba.sdk.android.trade;

public interface CartService {
}
