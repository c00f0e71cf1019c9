/*
 * Exposed to JavaScript as ReactDiary. post opens DiaryPostActivity for a diary and blocks until
 * the outcome is known; update stores the selected circle id. The wait uses a one-slot queue. The
 * activity listener fills it when a result with the diary post request code arrives, and the
 * lifecycle listener fills it with a failure when the host is destroyed. The queue is created on
 * demand and cleared after each result is taken.
 */
package com.selnoto.android.ui.react.module;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.common.config.SelectedCircle;
import com.selnoto.android.model.ReactActivityResult;
import com.selnoto.android.ui.time.DiaryPostActivity;

import java.util.concurrent.ArrayBlockingQueue;

public class DiaryModule extends ReactContextBaseJavaModule {

    private ArrayBlockingQueue<ReactActivityResult<String>> mResultBlockingQueue;

    public DiaryModule(ReactApplicationContext reactContext) {
        super(reactContext);

        reactContext.addActivityEventListener(mActivityEventListener);
        reactContext.addLifecycleEventListener(mLifecycleEventListener);
    }

    @Override
    public String getName() {
        return "ReactDiary";
    }

    @ReactMethod
    public void post(int diaryId, Callback callback) {
        Activity currentActivity = getCurrentActivity();
        // Without an activity nothing is launched, and the callback gets -1 at once, before any
        // queue exists.
        if (currentActivity == null) {
            callback.invoke(-1);
            return;
        }
        if (mResultBlockingQueue == null) {
            mResultBlockingQueue = new ArrayBlockingQueue<ReactActivityResult<String>>(1);
        }
        // The request code links this launch to the listener check below.
        DiaryPostActivity.start(currentActivity, diaryId, RequestCodes.diaryPostCode);

        try {
            // blocks until onActivityResult, or onHostDestroy, delivers the result
            ReactActivityResult<String> result = mResultBlockingQueue.take();
            // 0 means the post screen returned RESULT_OK; -1 covers any other result and host
            // destruction.
            if (result.isSuccess()) {
                callback.invoke(0);
            } else {
                callback.invoke(-1);
            }
            mResultBlockingQueue = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void update(int circleId) {
        // Only records the id in SelectedCircle; nothing is returned to JavaScript.
        SelectedCircle.setSelectedCircleId(circleId);
    }

    private final LifecycleEventListener mLifecycleEventListener = new LifecycleEventListener() {
        @Override
        public void onHostResume() {
        }

        @Override
        public void onHostPause() {
        }

        @Override
        public void onHostDestroy() {
            // The field is read once, so the check and the offer see the same queue; offer, unlike
            // add, returns false instead of throwing when the slot is full.
            ArrayBlockingQueue<ReactActivityResult<String>> queue = mResultBlockingQueue;
            if (queue != null) {
                queue.offer(new ReactActivityResult<String>(false, ""));
            }
        }
    };

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            super.onActivityResult(activity, requestCode, resultCode, data);

            // A result that comes after onHostDestroy released the call finds no queue and is dropped.
            if (requestCode == RequestCodes.diaryPostCode && mResultBlockingQueue != null) {
                ReactActivityResult<String> activityResult = new ReactActivityResult<>(resultCode == Activity.RESULT_OK, "");
                mResultBlockingQueue.add(activityResult);
            }
        }

    };
}
