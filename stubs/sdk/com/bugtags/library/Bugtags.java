// Stand-in for the Bugtags SDK: bug reporting service; nothing is reported here.
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

public class Bugtags {
    private static String appKey;
    private static int invocationEvent;

    public static void start(String key, Application application, int event) {
        appKey = key;
        invocationEvent = event;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
