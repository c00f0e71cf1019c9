// Stand-in for the Alibaba Baichuan trade SDK: writes its messages to the platform log.
package com.alibaba.sdk.android.trace;

import android.util.Log;

import com.alibaba.sdk.android.message.Message;

public class AliSDKLogger {
    public static void log(String tag, Message message) {
        Log.w(tag, message.code + " " + message.message);
    }

    public static void log(String tag, Message message, Throwable t) {
        Log.w(tag, message.code + " " + message.message, t);
    }
}
