package com.tencent.wxop.stat;

public class StatGameUser {
}
