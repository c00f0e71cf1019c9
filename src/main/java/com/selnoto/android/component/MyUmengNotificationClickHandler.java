/*
 * Handles taps on push notifications that carry a custom action. When the custom payload is a URI
 * with the hlmapp scheme, it is broadcast as a VIEW intent if any receiver matches it. Otherwise
 * the app restarts from its launch screen.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.selnoto.android.ui.main.activity.LaunchActivity;
import com.selnoto.android.config.AppConfig;

import java.util.List;

public class MyUmengNotificationClickHandler extends UmengNotificationClickHandler {

    @Override
    public void dealWithCustomAction(Context context, UMessage uMessage) {
        // A null payload is parsed as an empty string, which has no scheme, so the tap does
        // nothing.
        Uri customUri = Uri.parse(uMessage.custom == null ? "" : uMessage.custom);

        if ("hlmapp".equals(customUri.getScheme())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(customUri);

            // Only receivers registered for this exact URI and for the default category are
            // counted, which decides between broadcasting and relaunching.
            List<ResolveInfo> filter = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (!filter.isEmpty()) {
                context.sendBroadcast(intent);
            } else {
                intent = new Intent(context, LaunchActivity.class);
                // NEW_TASK is needed to start an activity from a non-activity context, and
                // CLEAR_TASK drops any existing stack so launch starts fresh.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }


    }

    private boolean shouldLogin(Uri uri) {
        return uri.getHost().equals("invitation") && uri.getPathSegments().get(0).equals("reply");
    }

    private Intent handleIntent(Context context, Intent intent) {
        if (intent.getData().getHost().equals("invitation")
                && intent.getData().getPathSegments().get(0).equals("reply")) {
            String type = "reply";
            String url = AppConfig.EI_URL + "/invitation/list?cid=%d&key=%s#/" + intent.getData().getQueryParameter("id") + "/" + type;
            intent.setData(Uri.parse(url));
            intent.setAction("com.prireno.action");
        }

        return intent;
    }
}
