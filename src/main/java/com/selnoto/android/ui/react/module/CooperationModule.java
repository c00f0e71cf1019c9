/*
 * Exposes to JavaScript, as ReactCooperation, a call that opens the spouse-invite screen and
 * reports its outcome, plus a call that stores card-dismissal flags. inviteSpouse starts the
 * activity and then blocks on a one-slot queue. The activity listener fills that queue when a
 * result with the invite request code arrives. The lifecycle listener fills it with a failure if
 * the host is destroyed first. The queue is created when absent and set back to null after the
 * result is taken, so one queue serves one pending call.
 */
package com.selnoto.android.ui.react.module;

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
import com.selnoto.android.model.ReactActivityResult;
import com.selnoto.android.ui.tool.cooperation.InviteSpouseActivity;

import java.util.concurrent.ArrayBlockingQueue;

public class CooperationModule extends ReactContextBaseJavaModule {

    /**
     * Null outside an inviteSpouse call; created on demand with capacity one.
     */
    private ArrayBlockingQueue<ReactActivityResult<String>> mResultBlockingQueue;

    public CooperationModule(ReactApplicationContext reactContext) {
        super(reactContext);

        reactContext.addActivityEventListener(mActivityEventListener);
        reactContext.addLifecycleEventListener(mLifecycleEventListener);
    }

    @Override
    public String getName() {
        return "ReactCooperation";
    }

    @ReactMethod
    public void inviteSpouse(Callback callback) {
        if (mResultBlockingQueue == null) {
            mResultBlockingQueue = new ArrayBlockingQueue<ReactActivityResult<String>>(1);
        }
        // The request code must match the one checked in the listener below.
        InviteSpouseActivity.startForResult(getCurrentActivity(), RequestCodes.inviteSpouseCode);

        try {
            // blocks until onActivityResult, or onHostDestroy, delivers the result
            ReactActivityResult<String> result = mResultBlockingQueue.take();
            if (result.isSuccess()) {
                // The callback receives 0 when the invite screen finished with RESULT_OK, and -1
                // on any other result or on host destroy.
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
    public void closeInviteSpouseCard(String from) {
        Activity activity = getCurrentActivity();
        SharedPreferences preferences = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Only "invite" and "reinvite" set a flag in user_info; any other value does nothing, and
        // a null value makes the switch throw NullPointerException.
        switch (from) {
            case "invite":
                preferences.edit().putBoolean("closeInviteCard", true).apply();
                break;
            case "reinvite":
                preferences.edit().putBoolean("closeReinviteCard", true).apply();
                break;
            default:
                break;
        }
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
            // The field is read once, so the null check and the offer use the same queue; offer
            // does not throw if a result is already waiting.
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
            if (requestCode == RequestCodes.inviteSpouseCode && mResultBlockingQueue != null) {
                ReactActivityResult<String> activityResult = new ReactActivityResult<>(resultCode == Activity.RESULT_OK, "");
                mResultBlockingQueue.add(activityResult);
            }
        }

    };

}
