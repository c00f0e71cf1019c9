/*
 * Lets JS open the wedding-time message list. list starts WeddingTimeMessageActivity from the
 * current activity only when the user is logged in; otherwise it does nothing and sends no reply.
 */
package com.selnoto.android.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.time.WeddingTimeMessageActivity;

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
        if (DalneLixApplicationLike.isLogin()) {
            WeddingTimeMessageActivity.start(getCurrentActivity());
        }
    }
}
