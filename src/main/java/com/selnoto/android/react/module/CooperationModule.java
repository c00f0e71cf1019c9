/*
 * Lets JS open the spouse-invite screen, wait for its outcome, and record which invite card the
 * user closed. inviteSpouse starts InviteSpouseActivity with request code 1000 and blocks on a
 * one-slot queue. The activity-result listener fills the queue with the success flag, and
 * onHostDestroy fills it with a failure. The callback then gets 0 or -1, and the queue is dropped
 * so the next call starts with a fresh one.
 */
package com.selnoto.android.react.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.activity.tool.cooperation.InviteSpouseActivity;
import com.selnoto.android.model.ReactActivityResult;

import java.util.concurrent.ArrayBlockingQueue;

public class CooperationModule extends ReactContextBaseJavaModule {
    /**
     * Non-null only while an inviteSpouse call is waiting; holds at most one result.
     */
    private ArrayBlockingQueue<ReactActivityResult<String>> mResultBlockingQueue;

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            super.onActivityResult(activity, requestCode, resultCode, data);
            switch (requestCode) {
                case 1000:
                    // Only the result code counts; the intent data is ignored and the payload is
                    // always empty.
                    ReactActivityResult<String> result = new ReactActivityResult(resultCode == Activity.RESULT_OK, "");
                    // A result that comes after onHostDestroy released the call finds no queue and is dropped.
                    if (CooperationModule.this.mResultBlockingQueue != null) {
                        CooperationModule.this.mResultBlockingQueue.add(result);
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
            // The host that would get the invite screen's result is gone, so a waiting call gets -1.
            ArrayBlockingQueue<ReactActivityResult<String>> queue = mResultBlockingQueue;
            if (queue != null) {
                // offer leaves a queue that already holds a result unchanged, so the first result
                // delivered wins.
                queue.offer(new ReactActivityResult<String>(false, ""));
            }
        }
    };

    public CooperationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Both listeners stay registered for the module's lifetime and see every activity result
        // and host event of this context.
        reactContext.addActivityEventListener(this.mActivityEventListener);
        reactContext.addLifecycleEventListener(this.mLifecycleEventListener);
    }

    @ReactMethod
    public void inviteSpouse(Callback callback) {
        InviteSpouseActivity.startForResult(this.getCurrentActivity(), 1000);
        if (this.mResultBlockingQueue == null) {
            this.mResultBlockingQueue = new ArrayBlockingQueue(1);
        }

        try {
            // Blocks the calling bridge thread until the result listener, or onHostDestroy, delivers;
            // the wait has no timeout.
            ReactActivityResult<String> result = this.mResultBlockingQueue.take();
            // Success maps to 0; anything else, including the failure from onHostDestroy, maps to
            // -1.
            if (result.isSuccess()) {
                callback.invoke(0);
            } else {
                callback.invoke(-1);
            }

            // Clearing the queue after take lets the listeners drop any later results for this
            // call.
            this.mResultBlockingQueue = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @ReactMethod
    public void closeInviteSpouseCard(String type) {
        // type must not be null, since a switch on a null String throws NullPointerException.
        SharedPreferences sharedPreferences = this.getCurrentActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        int cardType;
        // Example: "reinvite" maps to 1 and sets closeReinviteCard to true; an unknown type maps
        // to -1 and writes nothing.
        switch(type) {
            case "invite":
                cardType = 0;
                break;
            case "reinvite":
                cardType = 1;
                break;
            default:
                cardType = -1;
                break;
        }

        switch(cardType) {
            case 0:
                sharedPreferences.edit().putBoolean("closeInviteCard", true).apply();
                break;
            case 1:
                sharedPreferences.edit().putBoolean("closeReinviteCard", true).apply();
        }

    }

    @Override
    public String getName() {
        return "ReactCooperation";
    }
}
