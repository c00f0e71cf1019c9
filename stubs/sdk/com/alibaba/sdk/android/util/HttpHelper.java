package com.alibaba.sdk.android.util;

public class HttpHelper {
}
