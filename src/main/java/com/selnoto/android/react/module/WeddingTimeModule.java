/*
 * Opens a page in tab 2 of the home screen from JavaScript, together with its string parameters.
 * When the user is not logged in, it stores those arguments and selects the tab after login
 * returns under weddingTimeLoginCode. onActivityResult, registered in the constructor, performs
 * that delayed step.
 */
package com.selnoto.android.react.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.main.HomeActivity;
import com.selnoto.android.ui.react.module.RequestCodes;

import java.util.HashMap;

public class WeddingTimeModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Pending tab arguments, kept until login returns under weddingTimeLoginCode. They are never
     * cleared, so a later successful login under that code reuses them.
     */
    private Bundle bundle;

    public WeddingTimeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "ReactWeddingTime";
    }

    @ReactMethod
    public void open(String page, ReadableMap cParams) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            // Only HomeActivity can select tabs, so from any other screen the call does nothing.
            if (!(currentActivity instanceof HomeActivity)) {
                return;
            }
            HomeActivity activity = (HomeActivity) currentActivity;
            Bundle bundle = new Bundle();
            bundle.putString("page", page);
            HashMap<String, String> params = new HashMap<>();
            // A null cParams still produces an empty params map, so "params" is always present in
            // the bundle.
            if (cParams != null) {
                ReadableMapKeySetIterator iterator = cParams.keySetIterator();
                while (iterator.hasNextKey()) {
                    String key = iterator.nextKey();
                    // Each value is read as a string.
                    params.put(key, cParams.getString(key));
                }
            }
            // HashMap is Serializable, which lets it be stored in the Bundle.
            bundle.putSerializable("params", params);
            if (DalneLixApplicationLike.isLogin()) {
                activity.selectTab(2, bundle);
            } else {
                this.bundle = bundle;
                // The bundle is kept in the field so onActivityResult can use it once login
                // succeeds.
                LoginActivity.startForResult(currentActivity, null, RequestCodes.weddingTimeLoginCode);
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RequestCodes.weddingTimeLoginCode:
                if (resultCode == Activity.RESULT_OK) {
                    // The activity receiving the login result must itself be HomeActivity;
                    // otherwise the stored page is not opened.
                    if (activity instanceof HomeActivity && bundle != null) {
                        HomeActivity homeActivity = (HomeActivity) activity;
                        homeActivity.selectTab(2, bundle);
                    }
                }
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
