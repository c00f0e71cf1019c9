package com.alibaba.sdk.android;

public class ResultCode {
}
