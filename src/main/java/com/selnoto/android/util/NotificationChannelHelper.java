/*
 * Registers notification channel groups and channels on Android O (API 26) and later, where they
 * exist. Both methods return the id they were given on every version, so callers can use the
 * result without checking the version. createChannelGroup returns the id to pass as groupId to
 * createChannel.
 */
package com.selnoto.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.prireno.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationChannelHelper {

    public static String createChannelGroup(Context context, String id, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannelGroup> groupList = new ArrayList<>();
            groupList.add(new NotificationChannelGroup(id, name));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A null manager silently skips registration, but the id is still returned.
            if (notificationManager != null) {
                notificationManager.createNotificationChannelGroups(groupList);
            }
        }
        return id;
    }

    public static String createChannel(Context context, String groupId, String channelId, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels get default importance, lights in the app's main color, badges, private
            // lock-screen visibility and Do Not Disturb bypass. They are placed in the given
            // group.
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(ContextCompat.getColor(context, R.color.main_color));
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setBypassDnd(true);
            channel.setGroup(groupId);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        return channelId;
    }
}
