package com.alibaba.sdk.android.trace;

public class AliSDKLogger {
}
