/*
 * Exposed to JavaScript as ReactNavigation; pop finishes an activity.
 */
package com.selnoto.android.ui.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.util.AppSession;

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
    // Finishes whatever AppSession reports as the top activity, which need not be the activity
    // hosting the calling React view.
    AppSession.getTopActivity().finish();
  }
}
