// Stand-in for the Alibaba Baichuan trade SDK: its activity request codes.
package com.alibaba.sdk.android.system;

public class RequestCode {
    public static final int OPEN_H5_TRADE = 0x3f1;
}
