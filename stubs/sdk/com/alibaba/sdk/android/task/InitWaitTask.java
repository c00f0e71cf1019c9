// Stand-in for the Alibaba Baichuan trade SDK: a task that runs once the SDK has started.
package com.alibaba.sdk.android.task;

import android.app.Activity;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.util.CommonUtils;

public abstract class InitWaitTask extends TaskWithDialog {
    protected final FailureCallback failureCallback;
    private final Runnable runnable;
    private final String apiName;

    public InitWaitTask(Activity activity, FailureCallback failureCallback, Runnable runnable, String apiName) {
        super(activity);
        this.failureCallback = failureCallback;
        this.runnable = runnable;
        this.apiName = apiName;
    }

    @Override
    protected Object asyncExecute(Object[] params) {
        CommonUtils.startInitWaitTask(activity, failureCallback, runnable, apiName);
        return null;
    }
}
