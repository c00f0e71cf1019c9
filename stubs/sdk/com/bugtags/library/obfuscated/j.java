// Stand-in for the Bugtags SDK: its settings and device state.
package com.bugtags.library.obfuscated;

public class j {
    private static boolean permissionAsked;
    private static boolean trackingLocation;
    private static boolean phoneStateRead;

    public static boolean K() {
        return permissionAsked;
    }

    public static void d(boolean asked) {
        permissionAsked = asked;
    }

    public static boolean isTrackingLocation() {
        return trackingLocation;
    }

    public static void B() {
        phoneStateRead = true;
    }
}
