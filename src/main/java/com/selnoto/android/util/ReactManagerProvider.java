package com.selnoto.android.util;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactInstanceManager;
import com.selnoto.android.ui.react.ReactModulePackage;

/**
 * Holds the one ReactInstanceManager the app's React views share, built with the app's native
 * modules on first use.
 */
public class ReactManagerProvider {

    private static ReactInstanceManager reactInstanceManager;

    public static synchronized ReactInstanceManager getReactInstanceManager(Context context) {
        if (reactInstanceManager == null) {
            reactInstanceManager = ReactInstanceManager.builder()
                    .setApplication((Application) context.getApplicationContext())
                    .addPackage(new ReactModulePackage())
                    .build();
        }
        return reactInstanceManager;
    }
}
