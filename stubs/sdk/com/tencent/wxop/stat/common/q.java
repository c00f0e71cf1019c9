package com.tencent.wxop.stat.common;

public class q {
}
