package com.selnoto.android.ui.personal;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.prireno.MessageServiceInterface;
import com.prireno.R;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.circle.CircleMessageActivity;

/**
 * The user's notifications: invitation replies and circle messages, each with its unread count.
 */
public class PersonalNotificationActivity extends ToolbarActivity implements View.OnClickListener {

    private ServiceConnection serviceConnection;
    private MessageServiceInterface messageService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_notification);
        setTitle("消息");
        findViewById(R.id.personal_notification_invitation).setOnClickListener(this);
        findViewById(R.id.personal_notification_circle).setOnClickListener(this);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                messageService = MessageServiceInterface.Stub.asInterface(service);
                showCounts();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                messageService = null;
            }
        };
        bindService(new Intent(this, MessageService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCounts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_notification_invitation:
                PersonalNotificationEiActivity.start(this);
                break;
            case R.id.personal_notification_circle:
                CircleMessageActivity.start(this);
                break;
        }
    }

    private void showCounts() {
        if (messageService == null) {
            return;
        }
        try {
            showCount(R.id.personal_notification_invitation_count, messageService.getTagCount("InvitationMessage"));
            showCount(R.id.personal_notification_circle_count, messageService.getTagCount("CircleUnreadMessage"));
        } catch (RemoteException ignore) {
        }
    }

    private void showCount(int id, int count) {
        TextView view = (TextView) findViewById(id);
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        view.setText(String.valueOf(count));
    }
}
