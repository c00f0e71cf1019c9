// Stand-in for the Tencent MTA (wxop) analytics SDK: the kinds of reported events, with their type numbers.
package com.tencent.wxop.stat.a;

public enum f_2 {
    SESSION_ENV(2),
    CUSTOM(1000),
    MONITOR_STAT(1002),
    MTA_GAME_USER(1003),
    NETWORK_DETECTOR(1004);

    private final int type;

    f_2(int type) {
        this.type = type;
    }

    public int a() {
        return type;
    }
}
