/*
 * Forwards analytics events from script code to AnalyticsUtils through trackEvent, trackBeginEvent
 * and trackEndEvent. Event properties arrive as a map and are flattened into a String array of
 * alternating keys and values before forwarding.
 */
package com.selnoto.android.ui.react.module;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.selnoto.android.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class TrackModule extends ReactContextBaseJavaModule {
    public TrackModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReactZhuge";
    }


    @ReactMethod
    public void track(String event, @Nullable ReadableMap readableMap) {
        // A null map becomes an empty array, so events without properties are still sent.
        AnalyticsUtils.trackEvent(getReactApplicationContext(), event, readableMap2NativeArray(readableMap));
    }

    @ReactMethod
    public void trackBegin(String event, @Nullable ReadableMap readableMap) {
        AnalyticsUtils.trackBeginEvent(getReactApplicationContext(), event, readableMap2NativeArray(readableMap));
    }

    @ReactMethod
    public void trackEnd(String event, @Nullable ReadableMap readableMap) {
        AnalyticsUtils.trackEndEvent(getReactApplicationContext(), event, readableMap2NativeArray(readableMap));
    }

    /**
     * Copies each element with getString; a null array gives an empty one.
     */
    private String[] readableArray2NativeArray(ReadableArray readableArray) {
        String[] array;
        if (readableArray == null) {
            array = new String[0];
        } else {
            array = new String[readableArray.size()];
            for (int i = 0; i < readableArray.size(); i++) {
                array[i] = readableArray.getString(i);
            }
        }
        return array;
    }

    /**
     * Flattens entries in iterator order as key, value, key, value. For example, {page: "home",
     * tab: "2"} gives ["page", "home", "tab", "2"]. Values are read with getString, so each must
     * be a string on the script side.
     */
    private String[] readableMap2NativeArray(ReadableMap readableMap) {
        String[] array;
        if (readableMap == null) {
            array = new String[0];
        } else {
            List<String> list = new ArrayList<>();
            ReadableMapKeySetIterator readableMapKeySetIterator = readableMap.keySetIterator();
            while (readableMapKeySetIterator.hasNextKey()) {
                String key = readableMapKeySetIterator.nextKey();
                list.add(key);
                list.add(readableMap.getString(key));
            }
            // The result always has an even length, twice the number of keys.
            array = list.toArray(new String[list.size()]);
        }
        return array;
    }
}
