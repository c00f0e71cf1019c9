/*
 * Lets JS close a screen: pop finishes the activity that LoginHelper.getTopActivity returns, and
 * gives JS no reply.
 */
package com.selnoto.android.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.util.LoginHelper;

public class NavigationModule extends ReactContextBaseJavaModule {

    public NavigationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReactNavigation";
    }

    @ReactMethod
    public void pop() {
        // Uses the activity that LoginHelper reports, not getCurrentActivity of this React
        // context.
        LoginHelper.getTopActivity().finish();
    }
}
