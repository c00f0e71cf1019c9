// Stand-in for the Alibaba Baichuan trade SDK: receiver of a failure.
package com.alibaba.sdk.android.callback;

public interface FailureCallback {
    void onFailure(int code, String msg);
}
