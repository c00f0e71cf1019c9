// Stand-in for the Tencent MTA (wxop) analytics SDK: its settings, read from the app's manifest meta-data.
package com.tencent.wxop.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class StatConfig {
    private static String customUserId;
    private static String localMid;

    private static String metaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppKey(Context context) {
        return metaData(context, "TA_APPKEY");
    }

    public static String getInstallChannel(Context context) {
        return metaData(context, "InstallChannel");
    }

    public static String getCustomUserId(Context context) {
        return customUserId;
    }

    public static String getLocalMidOnly(Context context) {
        return localMid;
    }
}
