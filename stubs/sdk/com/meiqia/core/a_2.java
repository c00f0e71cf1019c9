// Stand-in for the Meiqia customer-service SDK: its client; the service can't be reached here, so
// setting the current client answers with a network failure and no client is current.
package com.meiqia.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.c.r;

public class a_2 {
    static final int NETWORK_ERROR = -1;

    private static a_2 instance;
    private String currentClientId;

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(String customizedId, final r callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(NETWORK_ERROR, "network unavailable");
            }
        });
    }

    public String b() {
        return currentClientId;
    }
}
