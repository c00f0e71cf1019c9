/*
 * Exposed to JavaScript as ReactCustomerService; it opens CustomerServiceActivity for a named
 * source.
 */
package com.selnoto.android.ui.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.ui.main.activity.CustomerServiceActivity;

public class CustomServiceModule extends ReactContextBaseJavaModule {

  public CustomServiceModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "ReactCustomerService";
  }

  @ReactMethod
  public void customerService(String source) {
    // Only "friendsWedding" is recognised and other sources are ignored; a null source throws
    // NullPointerException in the switch.
    switch (source) {
      case "friendsWedding":
        CustomerServiceActivity.start(getCurrentActivity(), ServiceSource.friendsWedding, null, false);
        break;
    }
  }
}
