/*
 * Opens the wiki home screen from JavaScript.
 */
package com.selnoto.android.react.module;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.activity.wiki.WikiMainActivity;

public class WikiModule extends ReactContextBaseJavaModule {


    public WikiModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReactWiki";
    }

    @ReactMethod
    public void home() {
        Activity currentActivity = getCurrentActivity();
        // Without a current activity there is nothing to start from, so the call does nothing.
        if (currentActivity != null) {
            WikiMainActivity.start(currentActivity);
        }
    }
}
