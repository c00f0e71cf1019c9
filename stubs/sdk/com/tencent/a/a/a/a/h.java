// Stand-in for the Tencent MID SDK: checks of device ids.
package com.tencent.a.a.a.a;

public class h {
    public static boolean c(String mid) {
        return mid != null && mid.trim().length() != 0 && !"0".equals(mid);
    }
}
