/*
 * Exposed to JavaScript as ReactMessage; list opens WeddingTimeMessageActivity.
 */
package com.selnoto.android.ui.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.time.WeddingTimeMessageActivity;

public class MessageModule extends ReactContextBaseJavaModule {

  public MessageModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "ReactMessage";
  }

  @ReactMethod
  public void list() {
    // When no one is logged in, the call does nothing, starts no login flow and reports nothing
    // back.
    if (DalneLixApplicationLike.isLogin()) {
      WeddingTimeMessageActivity.start(getCurrentActivity());
    }
  }
}
