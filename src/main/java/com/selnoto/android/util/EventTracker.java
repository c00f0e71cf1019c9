package com.selnoto.android.util;

import android.content.Context;

public class EventTracker extends AnalyticsUtils {

    public static void onEvent(Context context, String eventId, String... kvs) {
        trackEvent(context, eventId, kvs);
    }

    public static void track(Context context, String eventId, String... kvs) {
        trackEvent(context, eventId, kvs);
    }

    public static void trackWithParams(Context context, String eventId, String... kvs) {
        trackEvent(context, eventId, kvs);
    }

    public static void onEventWithParam(Context context, String eventId, String... kvs) {
        trackEvent(context, eventId, kvs);
    }

    public static void onEventWithAttribute(Context context, String eventId, String... kvs) {
        trackEvent(context, eventId, kvs);
    }

    public static void trackEventWithParam(Context context, String eventId, String... kvs) {
        trackEvent(context, eventId, kvs);
    }

    public static void trackPageView(Context context, String eventId) {
        trackEvent(context, eventId);
    }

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
