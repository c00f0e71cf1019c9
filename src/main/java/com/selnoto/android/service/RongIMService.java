/*
 * Posts a system notification for each incoming chat message other than a read receipt, and clears
 * it again when the conversation is read. The service subscribes itself to two event buses in
 * onCreate and leaves them in onDestroy. onReceiveMessage looks up the sender through
 * FriendRepository's callback before building the notification. onReadMessage resets that
 * conversation's count. Both handlers share unreadCounts and use the target id's hashCode as the
 * notification id, so each conversation has at most one notification, which new messages replace
 * and a read cancels.
 */
package com.selnoto.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.prireno.R;
import com.selnoto.android.activity.personal.PersonalDialogueActivity;
import com.selnoto.android.util.FriendRepository;
import com.selnoto.android.util.RongImBus;
import com.selnoto.android.model.Friend;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class RongIMService extends Service {

    // Number of notified messages per conversation target id
    private Map<String, Integer> unreadCounts = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Each register here is paired with an unregister in onDestroy, because the bus keeps a
        // reference to its subscribers.
        RongImBus.RongMessageReceiveBus.register(this);
        RongImBus.RongMessageReadBus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RongImBus.RongMessageReceiveBus.unregister(this);
        RongImBus.RongMessageReadBus.unregister(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Subscribe
    public void onReceiveMessage(RongImBus.MessageEvent event) {
        final Message message = event.message;
        // Read receipts carry no message text, so they never produce a notification.
        if (!(message.getContent() instanceof ReadReceiptMessage)) {
            FriendRepository.getFriend(message.getTargetId(), new FriendRepository.FriendCallback() {
                @Override
                public void onResult(@Nullable Friend friend) {
                    // A target id with no known friend gets no notification and does not touch its
                    // count.
                    if (friend != null) {
                        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        MessageContent content = message.getContent();
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
                        int count = 1;
                        StringBuilder text = new StringBuilder();
                        // Example: the first message gives count 1 and text "Name：hi". The next
                        // one before a read gives count 2 and "[2条]Name：hi".
                        if (unreadCounts.containsKey(message.getTargetId())) {
                            count = unreadCounts.get(message.getTargetId()) + 1;
                            text.append("[").append(count).append("条]");
                        }
                        unreadCounts.put(message.getTargetId(), count);
                        text.append(friend.getName()).append("：");
                        // Content that is neither text nor image shows only the friend name and
                        // separator.
                        if (content instanceof TextMessage) {
                            text.append(((TextMessage) content).getContent());
                        } else if (content instanceof ImageMessage) {
                            text.append("[图片]");
                        }
                        // Only a conversation's first notification uses every default (sound,
                        // vibration, lights); repeats use lights only, so a burst of messages
                        // alerts once.
                        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                .setSmallIcon(R.drawable.notify_icon)
                                .setLargeIcon(bitmap)
                                .setContentTitle(friend.getName())
                                .setContentText(text.toString())
                                .setWhen(message.getReceivedTime())
                                .setAutoCancel(true)
                                .setDefaults(count > 1 ? Notification.DEFAULT_LIGHTS : Notification.DEFAULT_ALL)
                                .build();
                        Intent intent = PersonalDialogueActivity.createIntent(RongIMService.this, message.getTargetId());
                        // SINGLE_TOP reuses the dialogue activity if it is already on top, instead
                        // of stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        notification.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                        // Using the target id's hashCode as the id makes each new message replace
                        // the conversation's earlier notification.
                        manager.notify(message.getTargetId().hashCode(), notification);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onReadMessage(Message message) {
        // Removing the count makes the next message start again at 1, with the full alert and no
        // prefix.
        unreadCounts.remove(message.getTargetId());
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(message.getTargetId().hashCode());
    }

}
