/*
 * Opens the wiki main screen from script code; when no activity is current the call does nothing.
 */
package com.selnoto.android.ui.react.module;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.ui.wiki.WikiMainActivity;

public class WikiModule extends ReactContextBaseJavaModule {
    public WikiModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void home() {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        WikiMainActivity.start(activity);
    }

    @Override
    public String getName() {
        // Script code reaches this module under this name.
        return "ReactWiki";
    }
}
