package com.alibaba.sdk.android.callback;

public class CallbackContext {
}
