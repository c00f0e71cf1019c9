/*
 * Opens a URL from JavaScript in the app's web screen.
 */
package com.selnoto.android.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.activity.web.WebActivity;

public class WebModule extends ReactContextBaseJavaModule {

    public WebModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReactWeb";
    }

    @ReactMethod
    public void browse(String url) {
        // "#auto_title#" is passed as the title argument.
        WebActivity.start(getCurrentActivity(), url, "#auto_title#");
    }
}
