/*
 * Shows guests' replies to the user's wedding invitations in a paged, auto-refreshing list and
 * ties the screen to the app's message service. `initView` creates the `replies` list that the
 * adapter renders, and the data callback fills it as pages arrive. `initView` also binds
 * `MessageService`; once it connects, the screen adds the "InvitationMessage" tag. Each first-page
 * load then calls `deleteAlias` with the same name. The binding is released in `onDestroy`.
 * Tapping any row opens the invitation web page.
 */
package com.selnoto.android.ui.personal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.MessageServiceInterface;
import com.prireno.R;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniInvitationReply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalNotificationEiActivity extends ToolbarActivity {

    /**
     * Sent as the "count" request parameter, so each page asks for at most 30 replies.
     */
    private static final int PAGE_SIZE = 30;

    private AutoRefreshRecyclerView<MiniInvitationReply> recyclerView;
    /**
     * Shared with `NotificationAdapter`, which reads this same list instance; the data callback
     * changes it in place instead of replacing it.
     */
    private List<MiniInvitationReply> replies;
    private ServiceConnection serviceConnection;
    private MessageServiceInterface messageService;

    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalNotificationEiActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_notification_ei);
        setTitle("喜帖宾客反馈");

        initView();

        // Runs after `initView`, so the request, adapter and data handler are all in place before
        // the first load starts.
        recyclerView.startRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if `initView` never reached the point where the connection is created;
        // otherwise the binding made there is released here.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    private void initView() {
        // Must be created before `NotificationAdapter` is built below, because the adapter's
        // constructor receives this reference.
        replies = new ArrayList<>();
        recyclerView = (AutoRefreshRecyclerView<MiniInvitationReply>) findView(R.id.personal_notification_ei_recycler);
        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(PAGE_SIZE));
        // Requests go to this path with the page number under the "page" parameter, plus the fixed
        // count, and the results are parsed as `MiniInvitationReply`.
        recyclerView.setupRequest("/invitation/reply/list", "page", params, MiniInvitationReply.class);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new NotificationAdapter());
        recyclerView.addItemDecoration(new ItemDividerDecoration(this).setUniformInsets(20));

        // The first page replaces the list contents, and later pages append to them; a null or
        // empty page adds nothing.
        recyclerView.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniInvitationReply>() {
            @Override
            public void onDataLoaded(List<MiniInvitationReply> dataList) {
                // Cleared before filling, so a refresh drops every previously loaded page rather
                // than mixing old and new replies.
                replies.clear();
                if (dataList != null && !dataList.isEmpty()) {
                    replies.addAll(dataList);
                }
                try {
                    // 哪怕没有消息也要调用这个接口
                    if (messageService != null) {
                        messageService.deleteAlias("InvitationMessage");
                    }
                } catch (RemoteException ignore) {}
            }

            @Override
            public void onMoreDataLoaded(List<MiniInvitationReply> dataList) {
                if (dataList != null && !dataList.isEmpty()) {
                    replies.addAll(dataList);
                }
            }
        });

        Intent serviceIntent = new Intent(this, MessageService.class);
        // The connection is kept in a field so that `onDestroy` can unbind the same instance.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Turns the raw binder into the AIDL interface; `onDataLoaded` later uses this
                // field.
                messageService = MessageServiceInterface.Stub.asInterface(service);
                try {
                    messageService.addTag("InvitationMessage");
                    messageService.deleteAlias("InvitationMessage");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // `BIND_AUTO_CREATE` starts the service if it is not already running; `onServiceConnected`
        // fires once the bind completes.
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Binds each reply to a row showing avatar, name, formatted time, status badge, blessing text
     * and unread dot.
     */
    private class NotificationAdapter extends BaseRecyclerAdapter<MiniInvitationReply> {

        public NotificationAdapter() {
            super(PersonalNotificationEiActivity.this, replies);
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniInvitationReply item, int position) {
            holder.getStyledTextView(R.id.avatar).setImageUrl(item.getHeadUrl());
            holder.getTextView(R.id.name).setText(item.getName());
            holder.getTextView(R.id.time).setText(DateUtils.formatDate(item.getCreateTime()));
            // "参加" shows the attending count, for example "出席3人"; the other two known statuses
            // show their own text, and each status gets its own background.
            switch (item.getStatus()) {
                case "参加":
                    holder.getTextView(R.id.status).setText("出席" + item.getAttendCount() + "人");
                    holder.getTextView(R.id.status).setBackgroundResource(R.drawable.bg_notify_ei_chuxi);
                    break;
                case "有事":
                    holder.getTextView(R.id.status).setText("有事");
                    holder.getTextView(R.id.status).setBackgroundResource(R.drawable.bg_notify_ei_youshi);
                    break;
                case "待定":
                    holder.getTextView(R.id.status).setText("待定");
                    holder.getTextView(R.id.status).setBackgroundResource(R.drawable.bg_notify_ei_daiding);
                    break;
                default:
                    break;
            }
            // Builds "在 " + title + " 送上祝福 " + content, treating a null title or content as empty
            // so the span offsets below stay valid.
            Spannable spannable = new SpannableString("在 " + (item.getInvitationTitle() == null ? "" : item.getInvitationTitle()) + " 送上祝福 " + (item.getContent() == null ? "" : item.getContent()));
            int highLight = getResources().getColor(R.color.text_black_light);
            int nameLen = item.getInvitationTitle() == null ? 0 : item.getInvitationTitle().length();
            spannable.setSpan(new ForegroundColorSpan(highLight), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The first span colours "在". This one covers the six characters " 送上祝福 " right after
            // the title. For the two-character title "婚礼", that range is 4 to 10, so the title
            // keeps the default colour.
            spannable.setSpan(new ForegroundColorSpan(highLight), nameLen + 2, nameLen + 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.getTextView(R.id.content).setText(spannable);
            // Unread replies show the marker; read ones remove it from the layout entirely.
            holder.getView(R.id.read).setVisibility(item.isRead() ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_personal_notification_ei_item;
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniInvitationReply item, int position) {
            // Every row opens the same invitation URL from the session, whichever reply was
            // tapped.
            WebActivity.open(PersonalNotificationEiActivity.this, AppSession.getInvitationUrl(PersonalNotificationEiActivity.this));
        }
    }

}
