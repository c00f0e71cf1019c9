package com.selnoto.android.c;

import android.content.Context;

public class EventTracker extends com.selnoto.android.util.EventTracker {

    public static void trackPageView(Context context, String eventId) {
        trackEvent(context, eventId);
    }
}
