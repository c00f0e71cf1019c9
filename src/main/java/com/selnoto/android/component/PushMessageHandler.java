/*
 * When an Umeng notification message arrives, the default handling runs first, then the message's
 * custom text is read as a URI. Only the hlmapp scheme is acted on. Host timeMoment posts
 * FlagEvent(true) on the default EventBus. Any other host starts MessageService with the host as
 * its "tag" extra.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.selnoto.android.api.result.FlagEvent;
import com.selnoto.android.service.MessageService;

import org.greenrobot.eventbus.EventBus;

public class PushMessageHandler extends UmengMessageHandler {

    @Override
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        super.dealWithNotificationMessage(context, msg);
        // A null custom field is parsed as an empty string instead.
        Uri uri = Uri.parse(msg.custom == null ? "" : msg.custom);
        if (!"hlmapp".equals(uri.getScheme())) { // 不是本应用的Scheme
            return;
        }
        String host = uri.getHost();
        switch (host) {
            case "timeMoment":
                EventBus.getDefault().post(new FlagEvent(true));
                break;
            default:
                context.startService(new Intent(context, MessageService.class).putExtra("tag", host));
        }
    }

    @Override
    public void dealWithCustomMessage(Context context, UMessage msg) {
        super.dealWithCustomMessage(context, msg);
    }
}
