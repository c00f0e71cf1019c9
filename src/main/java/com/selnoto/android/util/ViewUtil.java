package com.selnoto.android.util;

import android.view.View;
import android.widget.TextView;

public class ViewUtil extends ViewUtils {

    public static void setDrawable(TextView v, int resId) {
        setTopDrawable(v, resId);
    }

    public static void markError(View view) {
        selectRecursively(view);
    }
}
