package com.dalnelix.lib.util;

public class AppToast extends ToastUtil {
}
