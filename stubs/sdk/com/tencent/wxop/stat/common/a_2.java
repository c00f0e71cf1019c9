// Stand-in for the Tencent MTA (wxop) analytics SDK: the device's user id, MAC address and user type.
package com.tencent.wxop.stat.common;

public class a_2 {
    private final String userId;
    private final String mac;
    private final int userType;

    public a_2(String userId, String mac, int userType) {
        this.userId = userId;
        this.mac = mac;
        this.userType = userType;
    }

    public String b() {
        return userId;
    }

    public String c() {
        return mac;
    }

    public int d() {
        return userType;
    }
}
