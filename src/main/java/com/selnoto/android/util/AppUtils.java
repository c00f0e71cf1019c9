/*
 * Small app-wide helpers: building an image file name, restarting the app through LaunchActivity,
 * fetching a typed system service and finding a process name by pid.
 */
package com.selnoto.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.selnoto.android.ui.main.activity.LaunchActivity;

import java.util.List;

public final class AppUtils {

    private AppUtils() {
    }

    public static String getAppImageName(String filename) {
        return filename + "-app.c.jpg";
    }

    public static void restartApp(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The launch intent is handed off before the current process is killed; in the other order
        // the process would end before the restart was requested.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    static <T> T getSystemService(Context context, String name) {
        // The cast is unchecked and the type comes from the caller's assignment, so a mismatched
        // type fails with ClassCastException where the result is used.
        return (T) context.getSystemService(name);
    }

    @Nullable
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = getSystemService(context, Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // Returns null when the system gives no process list or when no entry has the given pid.
        if (processes == null) return null;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }
}
