package com.tencent.wxop.stat.common;

public class k {
}
