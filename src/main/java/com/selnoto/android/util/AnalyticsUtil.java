package com.selnoto.android.util;

import android.content.Context;

public class AnalyticsUtil extends EventTracker {

    public static void onEventValue(Context context, String eventId, String... kvs) {
        trackEvent(context, eventId, kvs);
    }
}
