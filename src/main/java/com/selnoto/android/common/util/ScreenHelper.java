package com.selnoto.android.common.util;

import android.app.Activity;

import com.selnoto.android.util.ViewUtils;

public class ScreenHelper extends ViewUtils {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayWidth(Activity activity) {
        return getScreenWidth(activity);
    }
}
