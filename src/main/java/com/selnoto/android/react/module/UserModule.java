/*
 * Lets JavaScript obtain the logged-in user's id and key, starting the login screen when needed,
 * and update the stored wedding date.
 */
package com.selnoto.android.react.module;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.model.ReactActivityResult;
import com.selnoto.android.ui.react.module.RequestCodes;

import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Exposes login to React Native. login blocks on a one-slot queue until the login activity returns
 * under RequestCodes.userLoginCode, or its host is destroyed.
 */
public class UserModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * volatile makes a write by the bridge thread visible to the lifecycle listener, which reads
     * the field from another thread.
     */
    public volatile ArrayBlockingQueue<ReactActivityResult<Object>> resultBlockingQueue;

    public UserModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
        reactContext.addLifecycleEventListener(new LifecycleEventListener() {
            @Override
            public void onHostResume() {
            }

            @Override
            public void onHostPause() {
            }

            @Override
            public void onHostDestroy() {
                // The host that would get the login result is gone, so a waiting login gets -1.
                ArrayBlockingQueue<ReactActivityResult<Object>> queue = resultBlockingQueue;
                if (queue != null) {
                    // offer is used rather than add because it returns false instead of throwing
                    // when the slot is already full.
                    queue.offer(new ReactActivityResult<Object>(false, null));
                }
            }
        });
    }

    @Override
    public String getName() {
        return "ReactUser";
    }

    @ReactMethod
    public void updateWeddingDate(String dateString) {

        if (dateString != null && DalneLixApplicationLike.isLogin()) {
            // The string is parsed as milliseconds since the epoch. A non-numeric string throws
            // NumberFormatException.
            Date date = new Date(Long.parseLong(dateString));
            DalneLixApplicationLike.user.setWeddingDate(date);
        }
    }

    @ReactMethod
    public void login(Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            if (DalneLixApplicationLike.isLogin()) {
                // When already logged in, the callback fires at once with (0, user id, key) and no
                // screen opens.
                callback.invoke(0, DalneLixApplicationLike.user.getId(), DalneLixApplicationLike.key);
            } else {
                if (resultBlockingQueue == null) {
                    resultBlockingQueue = new ArrayBlockingQueue<>(1);
                }
                LoginActivity.startForResult(activity, null, RequestCodes.userLoginCode);
                try {
                    // Blocks until onActivityResult or onHostDestroy supplies a result.
                    ReactActivityResult<Object> reactActivityResult = resultBlockingQueue.take();
                    // RESULT_OK alone is not enough: the application must also report a logged-in
                    // user before the id and key are read.
                    if (reactActivityResult.isSuccess() && DalneLixApplicationLike.isLogin()) {
                        callback.invoke(0, DalneLixApplicationLike.user.getId(), DalneLixApplicationLike.key);
                    } else {
                        // Failure yields (-1, 0, null).
                        callback.invoke(-1, 0, null);
                    }
                    // Reset so a later onHostDestroy or stray result finds no queue.
                    resultBlockingQueue = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.invoke(-1);
                }
            }
        }
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactActivityResult<Object> reactActivityResult = null;
        switch (requestCode) {

            case RequestCodes.userLoginCode:
                if (resultCode == Activity.RESULT_OK) {
                    reactActivityResult = new ReactActivityResult<>(true, null);
                } else {
                    reactActivityResult = new ReactActivityResult<>(false, null);
                }
                break;

        }
        // Results for other request codes, or when no login call is waiting (e.g. after
        // onHostDestroy released it), are ignored.
        if (reactActivityResult != null) {
            if (resultBlockingQueue != null) {
                resultBlockingQueue.add(reactActivityResult);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
