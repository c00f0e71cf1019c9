package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.selnoto.android.service.MessageService;

/**
 * After the default notification handling, a payload with the "hlmapp" scheme also starts
 * MessageService.
 */
public class MyUmengMessageHandler extends UmengMessageHandler {
    @Override
    public void dealWithNotificationMessage(Context context, UMessage uMessage) {
        super.dealWithNotificationMessage(context, uMessage);
        // A custom payload with no scheme makes getScheme return null, so the equals call is made
        // on the constant.
        Uri uri = Uri.parse(uMessage.custom == null ? "" : uMessage.custom);
        if ("hlmapp".equals(uri.getScheme())) {
            context.startService(new Intent(context, MessageService.class));
        }
    }

    @Override
    public void dealWithCustomMessage(Context context, UMessage uMessage) {
        super.dealWithCustomMessage(context, uMessage);
    }

}
