/*
 * Handles a click on an Umeng notification that carries a custom action. The message's custom text
 * is parsed as a URI and handed to IntentNavigator.openServerUri. When that returns false, the app
 * is opened at LaunchActivity instead.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.ui.main.activity.LaunchActivity;

public class PushClickHandler extends UmengNotificationClickHandler {

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        if (!IntentNavigator.openServerUri(context, Uri.parse(msg.custom == null ? "" : msg.custom))) {
            // 进入主要页面
            Intent i = new Intent(context, LaunchActivity.class);
            // NEW_TASK lets a non-Activity context start the screen; with CLEAR_TASK the existing
            // task is cleared first.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
        }
    }
}
