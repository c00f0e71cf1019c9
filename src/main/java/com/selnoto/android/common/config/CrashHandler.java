/*
 * Handles any uncaught exception: it logs the stack trace with xlog, appends it to crash.txt in a
 * log folder under the app's external files directory, then ends the process. If no earlier crash
 * time is recorded, or more than 30 seconds have passed since it, a HomeActivity launch is first
 * scheduled for shortly after exit, unless HomeActivity is on top.
 */
package com.selnoto.android.common.config;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.mars.xlog.Log;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.common.util.AppPrefs;
import com.selnoto.android.common.util.CrashLogger;
import com.selnoto.android.ui.main.activity.HomeActivity;

import java.io.File;

public class CrashHandler implements Thread.UncaughtExceptionHandler {


    private Context appContext;

    public CrashHandler(Context context) {
        this.appContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String crashLog = CrashLogger.stackTraceToString(ex);
            Log.e("DalneLixApplicationLike", "crash happen \n" + crashLog);
            CrashLogger.appendToFile(appContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + "log", "crash.txt", crashLog);

            long lastCrashTime = AppPrefs.getConfigLong(appContext, "crashTime");
            long currentTime = System.currentTimeMillis();
            // Example: a crash 20 seconds after the recorded one skips the restart and only exits,
            // so repeated quick crashes don't keep relaunching.
            if (lastCrashTime == 0 || (currentTime - lastCrashTime > 30 * 1000)) {

                Activity topActivity = AppSession.getTopActivity();
                if (topActivity != null && !(topActivity instanceof HomeActivity)) {
                    Intent restartIntent = new Intent(appContext, HomeActivity.class);
                    // NEW_TASK is required to start an activity from a non-activity context; the
                    // alarm fires 200 ms after now on wall-clock time.
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 200, pendingIntent);
                }
                AppPrefs.putBehaviorLong(appContext, "crashTime", currentTime);

            }

            System.exit(0);
        } catch (Exception e) {
            Log.e("DalneLixApplicationLike", "error  happen  :  " + e);
            System.exit(0);
        }
    }
}
