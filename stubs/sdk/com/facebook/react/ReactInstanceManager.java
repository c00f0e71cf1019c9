/*
 * Stand-in for React Native's host (no JS engine): makes the ReactContext and the packages' native
 * modules when a root view first starts, tells the context which activity is in front, and passes
 * the back press on to the activity, as there is no JS to take it.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final Application application;
    private final List<ReactPackage> packages;
    private volatile ReactContext currentReactContext;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonHandler;

    private ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    synchronized void createReactContextIfNeeded() {
        if (currentReactContext != null) {
            return;
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                reactContext.addNativeModule(module);
            }
        }
        if (currentActivity != null) {
            reactContext.onHostResume(currentActivity);
        }
        currentReactContext = reactContext;
    }

    public synchronized void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonHandler) {
        currentActivity = activity;
        this.defaultBackButtonHandler = defaultBackButtonHandler;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
    }

    public synchronized void onHostDestroy(Activity activity) {
        if (activity != currentActivity) {
            return;
        }
        currentActivity = null;
        defaultBackButtonHandler = null;
        if (currentReactContext != null) {
            currentReactContext.onHostDestroy();
        }
    }

    public void onBackPressed() {
        if (defaultBackButtonHandler != null) {
            defaultBackButtonHandler.invokeDefaultOnBackPressed();
        }
    }

    public void showDevOptionsDialog() {
    }

    public static class Builder {

        private final List<ReactPackage> packages = new ArrayList<>();
        private Application application;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            packages.add(reactPackage);
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(application, packages);
        }
    }
}
