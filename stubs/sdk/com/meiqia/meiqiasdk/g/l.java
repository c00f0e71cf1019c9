// Stand-in for the Meiqia customer-service SDK: builds the Intent that opens a chat.
package com.meiqia.meiqiasdk.g;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class l {
    public static final String EXTRA_PRE_SEND_TEXT = "preSendText";
    public static final String EXTRA_CLIENT_INFO = "clientInfo";

    private final Intent intent;

    public l(Context context, Class<?> activity) {
        intent = new Intent(context, activity);
    }

    public l b(String preSendText) {
        intent.putExtra(EXTRA_PRE_SEND_TEXT, preSendText);
        return this;
    }

    public l a(HashMap<String, String> clientInfo) {
        intent.putExtra(EXTRA_CLIENT_INFO, clientInfo);
        return this;
    }

    public Intent a() {
        return intent;
    }
}
