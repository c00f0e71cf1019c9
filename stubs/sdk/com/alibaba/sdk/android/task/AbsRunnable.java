package com.alibaba.sdk.android.task;

public class AbsRunnable {
}
