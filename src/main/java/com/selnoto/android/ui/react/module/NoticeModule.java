/*
 * Exposed to JavaScript as ReactNotice; list opens the notifications screen, sending a logged-out
 * user to LoginActivity first. The module is its own activity event listener. A RESULT_OK with the
 * notice login request code opens notifications for the activity that received the result.
 */
package com.selnoto.android.ui.react.module;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.ui.login.LoginActivity;

public class NoticeModule extends ReactContextBaseJavaModule implements ActivityEventListener {

  public NoticeModule(ReactApplicationContext reactContext) {
    super(reactContext);
    reactContext.addActivityEventListener(this);
  }

  @Override
  public String getName() {
    return "ReactNotice";
  }

  @ReactMethod
  public void list() {
    Activity activity = getCurrentActivity();
    // With no current activity, the call does nothing.
    if (activity == null) {
      return;
    }
    if (DalneLixApplicationLike.isLogin()) {
      IntentNavigator.openNotifications(activity);
    } else {
      // The request code links the login result to onActivityResult, which then opens
      // notifications.
      LoginActivity.startForResult(activity, null, RequestCodes.noticeLoginCode);
    }
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // A cancelled or failed login opens nothing and sends nothing back to JavaScript.
    if (requestCode == RequestCodes.noticeLoginCode && resultCode == Activity.RESULT_OK) {
      IntentNavigator.openNotifications(activity);
    }
  }

  @Override
  public void onNewIntent(Intent intent) {

  }
}
