/*
 * Lets JS pick and upload an image and get back the stored file name. pickImage starts
 * PickImageInterimActivity with request code 3000 and blocks on a one-slot queue. The
 * activity-result listener fills the queue with the fileName extra on RESULT_OK or with a failure
 * otherwise, and onHostDestroy fills it with a failure. The callback gets (0, name) or (-1, ""),
 * and the queue is cleared for the next call.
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
import com.selnoto.android.model.ReactActivityResult;
import com.selnoto.android.react.activity.PickImageInterimActivity;

import java.util.concurrent.ArrayBlockingQueue;

public class ImagePickerModule extends ReactContextBaseJavaModule {
    /**
     * Non-null only while pickImage is waiting; holds at most one result.
     */
    private ArrayBlockingQueue<ReactActivityResult<String>> mResultBlockingQueue;

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            super.onActivityResult(activity, requestCode, resultCode, data);
            switch (requestCode) {
                case 3000:
                    ReactActivityResult<String> result;
                    if (resultCode == Activity.RESULT_OK) {
                        // fileName is the extra that PickImageInterimActivity sets from the upload
                        // key.
                        result = new ReactActivityResult(true, data.getStringExtra("fileName"));
                    } else {
                        result = new ReactActivityResult(false, "");
                    }

                    // A result that comes after onHostDestroy released the call finds no queue and is dropped.
                    if (ImagePickerModule.this.mResultBlockingQueue != null) {
                        ImagePickerModule.this.mResultBlockingQueue.add(result);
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
            // The host that would get the picker's result is gone, so a waiting call gets -1.
            ArrayBlockingQueue<ReactActivityResult<String>> queue = mResultBlockingQueue;
            if (queue != null) {
                // offer does not replace a result already in the queue, so the first result
                // delivered wins.
                queue.offer(new ReactActivityResult<String>(false, ""));
            }
        }
    };


    public ImagePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this.mActivityEventListener);
        // These listeners see every activity result and host event of this context, not only this
        // module's.
        reactContext.addLifecycleEventListener(this.mLifecycleEventListener);
    }

    @Override
    public String getName() {
        return "ReactImagePicker";
    }

    @ReactMethod
    public void pickImage(int aspectX, int aspectY, Callback callback) {
        if (this.mResultBlockingQueue == null) {
            // Created before the picker starts, so the picker's result finds the queue in place.
            this.mResultBlockingQueue = new ArrayBlockingQueue(1);
        }

        // The aspect values reach PickPhotoActivity through the interim activity's extras.
        PickImageInterimActivity.start(this.getCurrentActivity(), aspectX, aspectY, 3000);

        try {
            // Blocks the bridge thread until the pick flow ends, or onHostDestroy ends the wait. On
            // failure the result is the empty string and the code is -1.
            ReactActivityResult<String> result = this.mResultBlockingQueue.take();
            if (result.isSuccess()) {
                callback.invoke(0, result.getResult());
            } else {
                callback.invoke(-1, result.getResult());
            }

            // Clearing the queue lets a late 3000 result be dropped rather than answer the next
            // call.
            this.mResultBlockingQueue = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
