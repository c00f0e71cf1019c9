/*
 * Handles a broadcast whose data URI has join as its first path segment. It restarts the home
 * screen on fragment 2, then opens the circle join screen with the URI's key query parameter.
 */
package com.selnoto.android.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selnoto.android.ui.circle.CircleJoinActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;

public class CircleBroadcastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "kasjdfklasjg", Toast.LENGTH_SHORT).show();
        Uri uri = intent.getData();
        // A data URI with no path segments makes get(0) throw, and a null data URI throws before
        // that.
        if (uri.getPathSegments().get(0).equals("join")){
            // 先回到首页,再打开加入页面
            Intent homeIntent = new Intent(context, HomeActivity.class);
            homeIntent.putExtra("fragment", 2);
            // CLEAR_TOP removes any activities above an existing HomeActivity, so the join screen
            // opens directly over the home screen.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(homeIntent);
            Intent joinIntent = new Intent(context, CircleJoinActivity.class);
            joinIntent.putExtra("key", uri.getQueryParameter("key"));
            context.startActivity(joinIntent);
        }
    }

}
