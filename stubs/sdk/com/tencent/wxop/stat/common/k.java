// Stand-in for the Tencent MTA (wxop) analytics SDK: device and app facts.
package com.tencent.wxop.stat.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class k {
    private static int eventIndex;

    public static boolean c(String s) {
        return s != null && s.trim().length() != 0;
    }

    public static String j(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String n(Context context) {
        return j(context);
    }

    public static String i(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperator();
    }

    public static synchronized int s(Context context) {
        return ++eventIndex;
    }

    public static int w(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mta_stat", Context.MODE_PRIVATE);
        boolean first = prefs.getBoolean("first_run", true);
        prefs.edit().putBoolean("first_run", false).apply();
        return first ? 1 : 0;
    }

    public static long a(Context context, boolean inMillis) {
        long now = System.currentTimeMillis();
        return inMillis ? now : now / 1000L;
    }
}
