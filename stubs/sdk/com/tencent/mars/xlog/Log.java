package com.tencent.mars.xlog;

public class Log {
}
