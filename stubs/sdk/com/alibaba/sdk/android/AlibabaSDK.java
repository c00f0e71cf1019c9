// Stand-in for the Alibaba Baichuan trade SDK: start-up; the SDK's server can't be reached here, so start-up
// answers its callback, on the main thread, with a failure.
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.c.a.b.c_2;

public class AlibabaSDK {
    static final int NETWORK_ERROR = -1;

    private static Context context;

    public static void asyncInit(Context appContext, final c_2 callback) {
        context = appContext.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(NETWORK_ERROR, "network unavailable");
            }
        });
    }

    public static Context getContext() {
        return context;
    }
}
