// Stand-in for the Bugtags SDK: its location tracker; no location is tracked here.
package com.bugtags.library.obfuscated;

public class g_2 {
    private static final g_2 instance = new g_2();
    private boolean started;

    public static g_2 d() {
        return instance;
    }

    public void h() {
        started = true;
    }
}
