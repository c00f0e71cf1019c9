package com.selnoto.android.api;

import android.content.Context;

public class EventTracker extends com.selnoto.android.util.EventTracker {

    public static void trackAttribute(Context context, String eventId, String... kvs) {
        trackEvent(context, eventId, kvs);
    }

    public static void onEventValues(Context context, String eventId, String... kvs) {
        trackEvent(context, eventId, kvs);
    }

    public static void trackEventWithProperty(Context context, String eventId, String... kvs) {
        trackEvent(context, eventId, kvs);
    }

    public static void trackEventWithAttr(Context context, String eventId, String... kvs) {
        trackEvent(context, eventId, kvs);
    }
}
