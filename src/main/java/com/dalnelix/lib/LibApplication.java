/*
 * Application subclass whose onCreate only calls the superclass and adds no startup work.
 */
package com.dalnelix.lib;

import android.app.Application;

public class LibApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
