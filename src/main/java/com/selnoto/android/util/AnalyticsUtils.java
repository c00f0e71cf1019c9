/*
 * Wraps a statistics SDK. initStatistics registers the install channel from PackageUtil and
 * creates the tracking instance. The track methods send custom events with key/value properties.
 * Each track method returns at once while DalneLixApplicationLike.isDebug is true, so debug builds
 * report no events; initStatistics runs either way. Event properties come from flat varargs that
 * toProperties pairs up.
 */
package com.selnoto.android.util;

import android.app.Activity;
import android.content.Context;

import com.tencent.mta.track.StatisticsDataAPI;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.selnoto.android.DalneLixApplicationLike;

import java.util.Properties;

public class AnalyticsUtils {

    public static String discoveryTabTime = "DiscoveryTabTime";

    public static void initStatistics(Context context) {
        StatConfig.setInstallChannel(context, PackageUtil.getChannel());
        StatisticsDataAPI.instance(context);
    }

    public static void trackActivityCreate(Activity activity) {
        if (DalneLixApplicationLike.isDebug) {
            return;
        }
        // This line is reached only when isDebug is false, so it switches SDK debug output off
        // before the channel is set and the event is sent.
        StatConfig.setDebugEnable(DalneLixApplicationLike.isDebug);
        StatConfig.setInstallChannel(activity, PackageUtil.getChannel());
        StatService.trackCustomEvent(activity, "onCreate", "");
    }

    public static void trackEvent(Context context, String eventId, String... kvs) {
        if (DalneLixApplicationLike.isDebug) {
            return;
        }
        StatService.trackCustomKVEvent(context, eventId, toProperties(kvs));
    }

    /**
     * Reads the varargs as key, value, key, value. An odd count drops everything, so ("page",
     * "home", "tab") gives empty properties. A pair whose value is null is skipped.
     */
    private static Properties toProperties(String... keyValues) {
        Properties prop = new Properties();
        if (keyValues.length % 2 != 0) {
            return prop;
        }
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                prop.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return prop;
    }

    public static void trackBeginEvent(Context context, String eventName, String... keyValues) {
        if (DalneLixApplicationLike.isDebug) {
            return;
        }
        StatService.trackCustomBeginKVEvent(context, eventName, toProperties(keyValues));
    }

    public static void trackEndEvent(Context context, String eventName, String... keyValues) {
        if (DalneLixApplicationLike.isDebug) {
            return;
        }
        StatService.trackCustomEndKVEvent(context, eventName, toProperties(keyValues));
    }
}
