// Stand-in for the Alibaba Baichuan trade SDK: shared helpers. The SDK never finishes starting here, so tasks
// waiting for it answer their callbacks with a failure.
package com.alibaba.sdk.android.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.FailureCallback;

public class CommonUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void onFailure(final FailureCallback callback, final int code, final String msg) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, msg);
            }
        });
    }

    public static void onFailure(FailureCallback callback, ResultCode resultCode) {
        onFailure(callback, resultCode.code, resultCode.message);
    }

    public static void startInitWaitTask(Activity activity, FailureCallback callback, Runnable task, String apiName) {
        onFailure(callback, ResultCode.create(ResultCode.NETWORK_ERROR.code, apiName));
    }

    public static void toastSystemException() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AlibabaSDK.getContext(), ResourceUtils.getString("com_taobao_tae_sdk_system_exception"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
