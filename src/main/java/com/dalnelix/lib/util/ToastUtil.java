package com.dalnelix.lib.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 系统Toast的简单封装
 */
public class ToastUtil {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast make(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static void show(Context context, CharSequence text, int duration) {
        makeText(context, text, duration).show();
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }
}
