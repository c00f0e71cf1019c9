/*
 * Lets JS open the share screen and wait for its outcome. share starts ShareActivity with request
 * code 4000 and blocks on a one-slot queue of result codes. onActivityResult puts in 0 for
 * RESULT_OK or -1 otherwise, and onHostDestroy puts in -1. The value taken from the queue goes
 * straight to the callback, and the queue is then cleared.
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
import com.selnoto.android.activity.tool.ShareActivity;

import java.util.concurrent.ArrayBlockingQueue;

public class ShareReactModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Non-null only while share is waiting; holds at most one code.
     */
    public ArrayBlockingQueue<Integer> resultBlockingQueue;

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4000:
                // A result that comes after onHostDestroy released the call finds no queue.
                if (resultBlockingQueue != null)
                    resultBlockingQueue.add(resultCode == Activity.RESULT_OK ? 0 : -1);
                break;
            default:
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    public ShareReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registered as the listener for every activity result of this context; only request code
        // 4000 is used.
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
                ArrayBlockingQueue<Integer> queue = resultBlockingQueue;
                if (queue != null) {
                    // offer leaves a code already in the queue in place, so the first code
                    // delivered wins.
                    queue.offer(-1);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "ReactShare";
    }

    @ReactMethod
    public void share(String title, String content, String thumbnailUrl, String link, Callback callback) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            // Without an activity the call answers -1 and starts nothing.
            callback.invoke(-1);
            return;
        }
        if (resultBlockingQueue == null) {
            resultBlockingQueue = new ArrayBlockingQueue<>(1);
        }
        ShareActivity.startForResult(currentActivity, title, content, thumbnailUrl, link, 4000);
        try {
            // Blocks the bridge thread with no timeout; the callback gets 0 or -1.
            callback.invoke(resultBlockingQueue.take());
            resultBlockingQueue = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait still answers -1.
            callback.invoke(-1);
        }
    }
}
