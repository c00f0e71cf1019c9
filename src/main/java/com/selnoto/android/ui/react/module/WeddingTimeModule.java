/*
 * Lets script code switch the home screen to tab index 2 with a page name and string parameters,
 * after login if needed. When the user is not logged in, the prepared Bundle is kept in a field,
 * and onActivityResult applies it after login returns RESULT_OK. Calls made while the current
 * activity is not a HomeActivity do nothing.
 */
package com.selnoto.android.ui.react.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;

import java.util.HashMap;

public class WeddingTimeModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Bundle kept during login. It is never cleared after use, so a later successful login under
     * the same code reopens the tab with it.
     */
    private Bundle bundle;

    public WeddingTimeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void open(String page, ReadableMap readableMap) {
        Activity activity = getCurrentActivity();
        if (activity == null || !(activity instanceof HomeActivity)) return;

        HomeActivity homeActivity = (HomeActivity) activity;
        Bundle bundle = new Bundle();
        bundle.putString("page", page);
        // Values are read with getString, so each parameter must be a string. A HashMap is used
        // because putSerializable needs a Serializable.
        HashMap<String, Object> map = new HashMap<>();
        if (readableMap != null) {
            ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                map.put(key, readableMap.getString(key));
            }
        }
        // Stored even when empty or when readableMap is null, so the tab always finds a "params"
        // entry.
        bundle.putSerializable("params", map);
        if (DalneLixApplicationLike.isLogin()) {
            homeActivity.selectTab(2, bundle);
        } else {
            this.bundle = bundle;
            LoginActivity.startForResult(activity, null, RequestCodes.weddingTimeLoginCode);
        }
    }

    @Override
    public String getName() {
        return "ReactWeddingTime";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled login opens nothing and leaves the bundle in place.
        if (requestCode == RequestCodes.weddingTimeLoginCode && resultCode == Activity.RESULT_OK) {
            // The result must arrive at a HomeActivity, because selectTab is called on it.
            if (activity instanceof HomeActivity && bundle != null) {
                HomeActivity homeActivity = (HomeActivity) activity;
                homeActivity.selectTab(2, bundle);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
