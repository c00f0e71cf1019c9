/*
 * Shows the user's system notices from the community API in a single unpaged list. onCreate builds
 * the recycler and binds the message service, then calls loadNotices. loadNotices shows a progress
 * indicator, fetches all notices with no parameters, and replaces the shared list the adapter
 * reads. Once the service is connected it is passed a tag name, and each successful load calls
 * deleteAlias with the same name when the binding is available.
 */
package com.selnoto.android.activity.personal;

import com.dalnelix.lib.component.DividerDecoration;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.prireno.MessageServiceInterface;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.CommunityApi;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.component.ObjectHttpResponseHandler;
import com.selnoto.android.model.CommunityNotification;
import com.selnoto.android.model.CommunityNotificationListResponse;
import com.selnoto.android.service.MessageService;

import java.util.ArrayList;
import java.util.List;

public class PersonalNotificationSystemActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PersonalNotificationSystemActivity.class));
    }

    private ServiceConnection serviceConnection;
    private MessageServiceInterface messageService;
    private RecyclerView recyclerView;
    /**
     * Backing list handed to NotificationAdapter by reference; loadNotices changes it in place and
     * then notifies the adapter.
     */
    private List<CommunityNotification> notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_notification_system);
        setTitle("系统通知");
        initView();
        // Runs after initView so the list and adapter exist before the response arrives.
        loadNotices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    private void initView() {
        // Must exist before NotificationAdapter is constructed below, since the adapter receives
        // this list.
        notifications = new ArrayList<>();
        recyclerView = (RecyclerView) findView(R.id.personal_notification_system_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // middleSize(20) sets the gap between rows, and color(0) is passed as the divider colour.
        recyclerView.addItemDecoration(new DividerDecoration(this).middleSize(20).color(0));
        recyclerView.setAdapter(new NotificationAdapter());
        Intent intent = new Intent(this, MessageService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                messageService = MessageServiceInterface.Stub.asInterface(service);
                try {
                    messageService.addTag("CommunityNoticeMessage");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void loadNotices() {
        // Paired with hideProgress on both the success and failure paths.
        showProgress();
        CommunityApi.get("v2/notification/notices", null,
                new ObjectHttpResponseHandler<CommunityNotificationListResponse>(CommunityNotificationListResponse.class) {
            @Override
            public void onFailure() {
                hideProgress();
            }

            @Override
            public void onSuccess(CommunityNotificationListResponse response) {
                // A null response leaves the current list unchanged; otherwise the whole list is
                // replaced, not appended.
                if (response != null) {
                    notifications.clear();
                    notifications.addAll(response.items);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
                hideProgress();
                // Null until onServiceConnected has run, so the call is skipped if the load
                // finishes first.
                if (messageService != null) {
                    try {
                        messageService.deleteAlias("CommunityNoticeMessage");
                    } catch (RemoteException ignored) {
                    }
                }
            }
        });
    }

    private class NotificationAdapter extends BaseRecyclerAdapter<CommunityNotification> {

        public NotificationAdapter() {
            super(PersonalNotificationSystemActivity.this, notifications);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_personal_notification_system_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, CommunityNotification item, int position) {
            holder.getTextView(R.id.time).setText(DateFormatter.format(item.create_time));
            holder.getTextView(R.id.content).setText(item.content);
        }
    }
}
