/*
 * Exposed to JavaScript as ReactImagePicker. pickImage opens PickImageInterimActivity, which
 * picks, crops and uploads an image, and then blocks until the uploaded file name or a failure is
 * known. Results pass through a one-slot queue that is cleared after each call. The activity
 * listener turns a result with the pick-image request code into a success carrying the fileName
 * extra. The lifecycle listener posts a failure if the host is destroyed during the wait.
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
import com.selnoto.android.model.ReactActivityResult;
import com.selnoto.android.ui.react.activity.PickImageInterimActivity;

import java.util.concurrent.ArrayBlockingQueue;

public class ImagePickerModule extends ReactContextBaseJavaModule {

  private ArrayBlockingQueue<ReactActivityResult<String>> mResultBlockingQueue;

  public ImagePickerModule(ReactApplicationContext reactContext) {
    super(reactContext);

    reactContext.addActivityEventListener(mActivityEventListener);
    reactContext.addLifecycleEventListener(mLifecycleEventListener);
  }

  @Override
  public String getName() {
    return "ReactImagePicker";
  }

  @ReactMethod
  public void pickImage(int ratioX, int ratioY, Callback callback) {
    // Created on the first call and again after each completed call, because the field is nulled
    // once the result is taken.
    if (mResultBlockingQueue == null) {
      mResultBlockingQueue = new ArrayBlockingQueue<ReactActivityResult<String>>(1);
    }
    // This is the code PickImageInterimActivity checks for its picker result.
    PickImageInterimActivity.start(getCurrentActivity(), ratioX, ratioY, RequestCodes.pickImageCode);
    try {
      // blocks until onActivityResult delivers the uploaded file name, or onHostDestroy a failure
      ReactActivityResult<String> result = mResultBlockingQueue.take();
      if (result.isSuccess()) {
        // The callback gets (0, fileName) on success and (-1, "") on failure, cancel or host
        // destroy.
        callback.invoke(0, result.getResult());
      } else {
        callback.invoke(-1, result.getResult());
      }
      mResultBlockingQueue = null;
    } catch (InterruptedException e) {
      e.printStackTrace();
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
      // The field is read once, so the check and the offer use the same queue; offer does not
      // throw when the slot is taken.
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
      if (requestCode == RequestCodes.pickImageCode && mResultBlockingQueue != null) {
        ReactActivityResult<String> activityResult;
        if (resultCode == Activity.RESULT_OK) {
          // PickImageInterimActivity puts the upload key under "fileName" when it finishes with
          // RESULT_OK.
          activityResult = new ReactActivityResult<>(true, data.getStringExtra("fileName"));
        } else {
          activityResult = new ReactActivityResult<>(false, "");
        }
        mResultBlockingQueue.add(activityResult);
      }

    }

  };
}
