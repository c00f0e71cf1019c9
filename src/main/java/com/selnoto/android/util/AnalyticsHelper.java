package com.selnoto.android.util;

import android.content.Context;

public class AnalyticsHelper extends EventTracker {

    public static final String PAGE_DISCOVER = discoveryTabTime;

    public static void init(Context context) {
        initStatistics(context);
    }

    public static void trackBegin(Context context, String eventName, String... keyValues) {
        trackBeginEvent(context, eventName, keyValues);
    }

    public static void trackEnd(Context context, String eventName, String... keyValues) {
        trackEndEvent(context, eventName, keyValues);
    }

    public static void onPageStart(Context context, String pageName) {
        trackBeginEvent(context, pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        trackEndEvent(context, pageName);
    }
}
