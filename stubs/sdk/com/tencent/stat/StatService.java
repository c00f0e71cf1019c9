// Stand-in for the Tencent MTA analytics SDK: nothing is reported; timed events are kept open in
// memory between their begin and end.
package com.tencent.stat;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StatService {
    private static final Map<String, Long> openEvents = new HashMap<>();

    public static void trackCustomEvent(Context context, String eventId, String... args) {
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
    }

    public static synchronized void trackCustomBeginKVEvent(Context context, String eventId, Properties properties) {
        openEvents.put(eventId, System.currentTimeMillis());
    }

    public static synchronized void trackCustomEndKVEvent(Context context, String eventId, Properties properties) {
        openEvents.remove(eventId);
    }
}
