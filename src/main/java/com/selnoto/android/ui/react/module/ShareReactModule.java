/*
 * Exposed to JavaScript as ReactShare. share opens ShareActivity with the given title, message,
 * link and image, then blocks on a one-slot integer queue until the outcome is known. The module
 * listens for activity results itself and queues 0 for RESULT_OK or -1 otherwise. An anonymous
 * lifecycle listener queues -1 when the host is destroyed during the wait.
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
import com.selnoto.android.ui.tool.ShareActivity;

import java.util.concurrent.ArrayBlockingQueue;

public class ShareReactModule extends ReactContextBaseJavaModule implements ActivityEventListener {
  /**
   * Null outside a share call; created with capacity one and cleared after the result is taken.
   */
  public ArrayBlockingQueue<Integer> resultBlockingQueue;

  public ShareReactModule(ReactApplicationContext reactContext) {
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
        ArrayBlockingQueue<Integer> queue = resultBlockingQueue;
        if (queue != null) {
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
  public void share(String title, String message, String link, String image, Callback callback) {
    Activity currentActivity = getCurrentActivity();
    if (currentActivity == null) {
      // With no activity, -1 is reported at once and nothing is launched.
      callback.invoke(-1);
      return;
    }
    if (resultBlockingQueue == null) {
      resultBlockingQueue = new ArrayBlockingQueue<>(1);
    }
    ShareActivity.startForResult(currentActivity, title, message, link, image, RequestCodes.shareCode);
    try {
      // blocks until onActivityResult, or onHostDestroy, delivers the result
      callback.invoke(resultBlockingQueue.take());
      resultBlockingQueue = null;
    } catch (InterruptedException e) {
      e.printStackTrace();
      // An interrupted wait still reports -1, and the queue field is left unchanged.
      callback.invoke(-1);
    }
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // The request code must match the one used in share; a result that comes after onHostDestroy
    // released the call finds no queue and is dropped.
    if (requestCode == RequestCodes.shareCode && resultBlockingQueue != null) {
      resultBlockingQueue.add(resultCode == Activity.RESULT_OK ? 0 : -1);
    }
  }

  @Override
  public void onNewIntent(Intent intent) {

  }
}
