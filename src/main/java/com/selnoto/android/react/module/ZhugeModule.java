/*
 * Forwards analytics events from JavaScript to AnalyticsHelper. Optional property maps are
 * flattened into string arrays, and a missing map becomes an empty array. track, trackBegin and
 * trackEnd differ only in which AnalyticsHelper method they call.
 */
package com.selnoto.android.react.module;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.selnoto.android.util.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

public class ZhugeModule extends ReactContextBaseJavaModule {

    public ZhugeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReactZhuge";
    }


    @ReactMethod
    public void track(String event, @Nullable ReadableMap properties) {
        // Passes the application context rather than the current activity, so events are recorded
        // even when no activity is in front.
        AnalyticsHelper.track(getReactApplicationContext(), event, readableMap2NativeArray(properties));
    }

    @ReactMethod
    public void trackBegin(String event, @Nullable ReadableMap properties) {
        AnalyticsHelper.trackBegin(getReactApplicationContext(), event, readableMap2NativeArray(properties));
    }

    @ReactMethod
    public void trackEnd(String event, @Nullable ReadableMap properties) {
        AnalyticsHelper.trackEnd(getReactApplicationContext(), event, readableMap2NativeArray(properties));
    }

    /**
     * Copies a ReadableArray element by element as strings. Null gives an empty array.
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

    // Flattens the map into alternating key, value entries
    private String[] readableMap2NativeArray(ReadableMap properties) {

        String[] array;

        // Null properties give an empty array rather than null.
        if (properties == null) {
            array = new String[0];
        } else {
            List<String> list = new ArrayList<>();
            ReadableMapKeySetIterator iterator = properties.keySetIterator();
            // For example, {"a":"1","b":"2"} becomes ["a","1","b","2"], in the iterator's key
            // order.
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                list.add(key);
                // Each value is read as a string.
                String value = properties.getString(key);
                list.add(value);
            }
            array = list.toArray(new String[list.size()]);
        }

        return array;
    }
}
