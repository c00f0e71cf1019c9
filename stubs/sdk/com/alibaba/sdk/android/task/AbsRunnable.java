// Stand-in for the Alibaba Baichuan trade SDK: a task whose failures are logged, not thrown.
package com.alibaba.sdk.android.task;

import android.util.Log;

public abstract class AbsRunnable implements Runnable {
    @Override
    public void run() {
        try {
            runWithoutException();
        } catch (Throwable t) {
            Log.w("AbsRunnable", t);
        }
    }

    public abstract void runWithoutException();
}
