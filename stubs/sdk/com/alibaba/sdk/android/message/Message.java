package com.alibaba.sdk.android.message;

public class Message {
}
