package com.tencent.stat;

public class StatConfig {
}
