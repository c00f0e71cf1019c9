// Stand-in for the Alibaba Baichuan trade SDK: runs tasks on the main thread.
package com.alibaba.sdk.android.system;

import android.os.Handler;
import android.os.Looper;

public class SystemTaskExecutor {
    public static final SystemTaskExecutor taskExecutor = new SystemTaskExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void postUITask(Runnable task) {
        handler.post(task);
    }
}
