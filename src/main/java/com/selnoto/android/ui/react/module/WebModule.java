/*
 * Opens a URL from script code in the app's web screen. Instead of a fixed title it passes the
 * placeholder "#auto_title#", and it passes the current activity as it is.
 */
package com.selnoto.android.ui.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.ui.base.WebActivity;

public class WebModule extends ReactContextBaseJavaModule {
    public WebModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // Script code reaches this module under this name.
        return "ReactWeb";
    }


    @ReactMethod
    public void browse(String url) {
        WebActivity.openWithTitle(getCurrentActivity(), url, "#auto_title#");
    }
}
