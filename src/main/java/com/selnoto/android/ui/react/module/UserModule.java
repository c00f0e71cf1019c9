/*
 * Exposes login state to script code. login returns the user id and key at once when already
 * logged in; otherwise it starts the login screen and blocks until a result reaches the shared
 * queue. updateWeddingDate changes the in-memory user object, and only while logged in.
 */
package com.selnoto.android.ui.react.module;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.model.ReactActivityResult;
import com.selnoto.android.ui.login.LoginActivity;

import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Lets script code read or trigger login and update the wedding date. A login call waits on a
 * one-slot queue filled by onActivityResult, or by onHostDestroy.
 */
public class UserModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * volatile, so the lifecycle listener and the blocked bridge thread see the current queue
     * reference. A null value means no login call is waiting.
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
                // Read once into a local so that a reset to null between the check and the offer
                // cannot cause a NullPointerException.
                ArrayBlockingQueue<ReactActivityResult<Object>> queue = resultBlockingQueue;
                if (queue != null) {
                    // Uses offer rather than add, so a queue that already holds a result rejects
                    // this failure instead of throwing.
                    queue.offer(new ReactActivityResult<Object>(false, null));
                }
            }
        });
    }


    @ReactMethod
    public void updateWeddingDate(String weddingDate) {
        // The string is parsed as milliseconds since the epoch; a non-numeric value makes
        // parseLong throw NumberFormatException.
        if (weddingDate != null && DalneLixApplicationLike.isLogin()) {
            DalneLixApplicationLike.user.setWeddingDate(
                    new Date(Long.parseLong(weddingDate)));
        }
    }

    @ReactMethod
    public void login(final Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity == null) return;

        // Already logged in: answers at once with (0, user id, key) and leaves the queue
        // untouched.
        if (DalneLixApplicationLike.isLogin()) {
            callback.invoke(0, DalneLixApplicationLike.user.getId(), DalneLixApplicationLike.key);
        } else {
            if (resultBlockingQueue == null) {
                resultBlockingQueue = new ArrayBlockingQueue<>(1);
            }
            LoginActivity.startForResult(activity, null, RequestCodes.userLoginCode);
            try {
                // Blocks until onActivityResult or onHostDestroy supplies a result.
                ReactActivityResult<Object> reactActivityResult = resultBlockingQueue.take();
                // isLogin is checked again, so a successful result that did not leave a logged-in
                // user still reports (-1, 0, null).
                if (reactActivityResult.isSuccess() && DalneLixApplicationLike.isLogin()) {
                    callback.invoke(0, DalneLixApplicationLike.user.getId(), DalneLixApplicationLike.key);
                } else {
                    callback.invoke(-1, 0, null);
                }
                // Cleared so that a later login result with no waiting call, e.g. after onHostDestroy
                // released it, is dropped.
                resultBlockingQueue = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                // On interrupt the callback gets only -1, and the queue stays set for the next
                // call.
                callback.invoke(-1);
            }
        }
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only userLoginCode is handled; other request codes leave this null and are ignored.
        ReactActivityResult reactActivityResult = null;
        switch (requestCode) {
            case RequestCodes.userLoginCode:
                if (resultCode == Activity.RESULT_OK) {
                    reactActivityResult = new ReactActivityResult(true, null);
                } else {
                    reactActivityResult = new ReactActivityResult(false, null);
                }
                break;
        }
        if (reactActivityResult != null) {
            if (resultBlockingQueue != null) {
                // add throws IllegalStateException if the slot is still full, for example when
                // onHostDestroy already offered a failure that nobody took.
                resultBlockingQueue.add((ReactActivityResult<Object>) reactActivityResult);
            }
        }
    }

    @Override
    public String getName() {
        // Script code reaches this module under this name.
        return "ReactUser";
    }

    /**
     * Empty; ActivityEventListener requires it.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }
}
