// Stand-in for the Umeng update SDK: the update server can't be reached here, so a check answers
// its listener, on the main thread, with the time-out status and no response.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    static final int STATUS_TIMEOUT = 3;

    private static UmengUpdateListener listener;
    private static boolean updateCheckConfig;
    private static boolean updateOnlyWifi;

    public static void setUpdateCheckConfig(boolean check) {
        updateCheckConfig = check;
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        final UmengUpdateListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onUpdateReturned(STATUS_TIMEOUT, null);
            }
        });
    }
}
