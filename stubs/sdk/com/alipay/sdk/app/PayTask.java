// Stand-in for the Alipay SDK: Alipay can't be reached here, so every payment answers unpaid,
// with the network-error status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo) {
        return "resultStatus={6002};memo={network unavailable};result={}";
    }
}
