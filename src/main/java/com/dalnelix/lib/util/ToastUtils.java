package com.dalnelix.lib.util;

public class ToastUtils extends ToastUtil {
}
