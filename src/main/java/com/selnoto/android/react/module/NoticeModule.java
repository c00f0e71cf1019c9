/*
 * Lets JS open the notification list and asks for login first when needed. list opens
 * PersonalNotificationActivity for a logged-in user, or starts LoginActivity with request code
 * 6000. The module listens for activity results itself and opens the list when that login returns
 * RESULT_OK.
 */
package com.selnoto.android.react.module;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.personal.PersonalNotificationActivity;

public class NoticeModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    private static final int REQUEST_LOGIN_FOR_NOTICE = 6000;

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
        // With no current activity the call does nothing.
        if (activity != null) {
            if (DalneLixApplicationLike.isLogin()) {
                PersonalNotificationActivity.start(activity);
            } else {
                LoginActivity.startForResult(activity, null, REQUEST_LOGIN_FOR_NOTICE);
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result of the context reaches this listener; codes other than 6000 are
        // ignored.
        switch (requestCode) {
            case REQUEST_LOGIN_FOR_NOTICE:
                if (resultCode == Activity.RESULT_OK) {
                    // Started from the activity that received the login result, not the activity
                    // that was current when list was called.
                    PersonalNotificationActivity.start(activity);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
