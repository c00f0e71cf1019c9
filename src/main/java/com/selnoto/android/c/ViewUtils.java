package com.selnoto.android.c;

import android.widget.TextView;

public class ViewUtils extends com.selnoto.android.util.ViewUtils {

    public static void setDrawable(TextView v, int resId) {
        setTopDrawable(v, resId);
    }

    public static void setDrawableRight(TextView v, int resId) {
        setRightDrawable(v, resId);
    }

    public static void highlight(TextView tv, String text, String highlight, int colorRes, int textSize) {
        highlightTextByColorRes(tv, text, highlight, colorRes, textSize);
    }
}
