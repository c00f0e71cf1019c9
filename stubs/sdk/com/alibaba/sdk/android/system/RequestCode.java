package com.alibaba.sdk.android.system;

public class RequestCode {
}
