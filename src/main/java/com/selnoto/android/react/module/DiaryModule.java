/*
 * Connects JS to the diary post screen and to DiaryUpdater. post returns -1 at once when there is
 * no current activity. Otherwise it sets up a one-slot queue, starts DiaryPostActivity and waits,
 * while the activity-result listener and onHostDestroy each put in a success flag. The callback
 * gets 0 for RESULT_OK and -1 otherwise, and the queue is cleared so the next post gets a fresh
 * one.
 */
package com.selnoto.android.react.module;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.activity.time.DiaryPostActivity;
import com.selnoto.android.util.DiaryUpdater;
import com.selnoto.android.model.ReactActivityResult;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Exposed to JS as "ReactDiary". post blocks until DiaryPostActivity returns with request code
 * 2000, or its host is destroyed.
 */
public class DiaryModule extends ReactContextBaseJavaModule {
    /**
     * Non-null only while a post is waiting; holds at most one result.
     */
    private ArrayBlockingQueue<ReactActivityResult<String>> mResultBlockingQueue;

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            super.onActivityResult(activity, requestCode, resultCode, data);
            switch (requestCode) {
                case 2000:
                    // Only the result code is used; the payload is always empty.
                    ReactActivityResult<String> result = new ReactActivityResult(resultCode == Activity.RESULT_OK, "");
                    // A request code of 2000 with no pending post, e.g. after onHostDestroy released
                    // it, finds the queue null and is dropped.
                    if (mResultBlockingQueue != null) {
                        mResultBlockingQueue.add(result);
                    }
                    break;

            }
        }
    };

    private final LifecycleEventListener mLifecycleEventListener = new LifecycleEventListener() {
        @Override
        public void onHostResume() {
        }

        @Override
        public void onHostPause() {
        }

        @Override
        public void onHostDestroy() {
            // The host that would get DiaryPostActivity's result is gone, so a waiting post gets -1.
            ArrayBlockingQueue<ReactActivityResult<String>> queue = mResultBlockingQueue;
            if (queue != null) {
                // offer leaves the queue unchanged if it already holds a result, so the first
                // result delivered wins.
                queue.offer(new ReactActivityResult<String>(false, ""));
            }
        }
    };


    public DiaryModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The listeners stay registered for the module's lifetime and see every activity result
        // and host event of this context.
        reactContext.addActivityEventListener(mActivityEventListener);
        reactContext.addLifecycleEventListener(mLifecycleEventListener);
    }

    @Override
    public String getName() {
        return "ReactDiary";
    }

    @ReactMethod
    public void post(int type, Callback callback) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            // Without an activity nothing is started and the queue is left as it is.
            callback.invoke(-1);
            return;
        }
        // The queue is created before the screen starts, so its result always finds it.
        if (mResultBlockingQueue == null) {
            mResultBlockingQueue = new ArrayBlockingQueue<>(1);
        }
        DiaryPostActivity.start(currentActivity, type, 2000);
        try {
            // Blocks the calling bridge thread, with no timeout, until one of the listeners
            // delivers.
            ReactActivityResult<String> takeReactActivityResult = mResultBlockingQueue.take();
            if (takeReactActivityResult.isSuccess()) {
                callback.invoke(0);
            } else {
                callback.invoke(-1);
            }
            // Clearing the queue lets a late 2000 result be dropped instead of held for the next
            // post.
            mResultBlockingQueue = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void update(int diaryId) {
        // Passes the id straight to DiaryUpdater; JS gets no reply.
        DiaryUpdater.update(diaryId);
    }
}
