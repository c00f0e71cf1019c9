/*
 * Lets JS show or hide HomeActivity's footer. Each call acts only when the current activity is a
 * HomeActivity, which also rules out null, and posts the change to that activity's UI thread.
 */
package com.selnoto.android.react.module;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.activity.main.HomeActivity;

public class TabBarControlReactModule extends ReactContextBaseJavaModule {

    public TabBarControlReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReactTabBar";
    }

    @ReactMethod
    public void show() {
        final Activity activity = getCurrentActivity();
        if (activity instanceof HomeActivity) {
            // React methods are not called on the UI thread, so the view change is posted there.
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
            // hide works the same way as show but calls hideFooter.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((HomeActivity) activity).hideFooter();
                }
            });
        }
    }
}
