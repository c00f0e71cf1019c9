/*
 * Lets script code show or hide the home screen's footer. Each call acts only when the current
 * activity is a HomeActivity and does nothing otherwise. The footer change is posted to that
 * activity's UI thread, since bridge methods are not invoked on it.
 */
package com.selnoto.android.ui.react.module;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.ui.main.activity.HomeActivity;

public class TabBarControlReactModule extends ReactContextBaseJavaModule {
    public TabBarControlReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void show() {
        final Activity activity = getCurrentActivity();
        if (activity instanceof HomeActivity) {
            // runOnUiThread is needed because view changes must run on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((HomeActivity) activity).showFooter();
                }
            });
        }
    }

    @ReactMethod
    public void hide() {
        final Activity activity = getCurrentActivity();
        if (activity instanceof HomeActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((HomeActivity) activity).hideFooter();
                }
            });
        }

    }

    @Override
    public String getName() {
        // Script code reaches this module under this name.
        return "ReactTabBar";
    }
}
