// Stand-in for the Taobao TAE trade SDK: Taobao can't be reached here, so showing an item answers
// its callback, on the main thread, with a failure; nothing is ever paid.
package com.taobao.tae.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taobao.tae.sdk.callback.TradeProcessCallback;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.Map;

public class TaeSDK {
    static final int NETWORK_ERROR = -1;

    public static void showItemDetail(Activity activity, final TradeProcessCallback callback, TaeWebViewUiSettings uiSettings,
                                      String itemId, String itemType, Map<String, String> params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(NETWORK_ERROR, "network unavailable");
            }
        });
    }
}
