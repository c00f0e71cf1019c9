/*
 * Exposes a JS call that opens the customer-service screen for a named source. customerService
 * only acts on "friendsWedding": it starts CustomerServiceActivity with that ServiceSource from
 * the current activity. Other values do nothing.
 */
package com.selnoto.android.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.activity.meiqia.CustomerServiceActivity;
import com.selnoto.android.model.ServiceSource;

public class CustomServiceModule extends ReactContextBaseJavaModule {

    public CustomServiceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReactCustomerService";
    }

    @ReactMethod
    public void customerService(String from) {
        // from must not be null, since a switch on a null String throws NullPointerException.
        switch (from) {
            case "friendsWedding":
                CustomerServiceActivity.start(getCurrentActivity(), ServiceSource.friendsWedding, null, false);
                break;
        }
    }
}
