/*
 * Shows guests' replies to invitations as a paged list and marks invitation messages as read.
 * initList sets up an auto-refreshing list that loads pages of PAGE_SIZE from
 * "/invitation/reply/list" into the shared replies list, which ReplyAdapter renders. It also binds
 * MessageService: on connection the "InvitationMessage" channel is set active and marked read, and
 * every later refresh marks it read again. Each row shows avatar, name, time, a status badge and a
 * partly coloured greeting line; any row tap opens the same web page. The binding is released in
 * onDestroy.
 */
package com.selnoto.android.activity.personal;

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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.a.LinearSpaceDecoration;
import com.prireno.R;
import com.prireno.RemoteMessageService;
import com.selnoto.android.activity.ToolbarActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniInvitationReply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalNotificationEiActivity extends ToolbarActivity {

    /**
     * Sent as the "count" request parameter, as a string.
     */
    private static final int PAGE_SIZE = 30;

    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalNotificationEiActivity.class);
        context.startActivity(intent);
    }

    /**
     * The view does the paging; the handler below copies each page into replies.
     */
    private AutoRefreshRecyclerView<MiniInvitationReply> replyList;
    /**
     * Backing list given to ReplyAdapter; the data handler mutates it in place.
     */
    private List<MiniInvitationReply> replies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_notification_ei);
        setTitle("喜帖宾客反馈");
        initList();
        // Binding is asynchronous, so messageService may still be null during this first refresh.
        // onServiceConnected marks messages read itself to cover that case.
        replyList.callRefresh();
    }

    /**
     * Null until onServiceConnected sets it from the binder.
     */
    private RemoteMessageService messageService;
    private ServiceConnection serviceConnection;

    private void initList() {
        replies = new ArrayList<>();
        replyList = (AutoRefreshRecyclerView) $(R.id.personal_notification_ei_recycler);
        Map<String, String> params = new HashMap<>();
        params.put("count", PAGE_SIZE + "");
        // "page" names the page parameter; the map holds the remaining fixed parameters.
        replyList.setup("/invitation/reply/list", "page", params, MiniInvitationReply.class);
        replyList.setItemAnimator(new DefaultItemAnimator());
        replyList.setAdapter(new ReplyAdapter());
        replyList.addDecoration(new LinearSpaceDecoration(this).spacing(20));
        replyList.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler<MiniInvitationReply>() {
            @Override
            public void onRefreshed(List<MiniInvitationReply> data) {
                // A refresh replaces the whole list; null or empty data leaves it empty.
                replies.clear();
                if (data != null && !data.isEmpty()) {
                    replies.addAll(data);
                }
                try {
                    // Marks invitation messages read after each refresh once the service is bound.
                    // A RemoteException is ignored so the list still shows.
                    if (messageService != null) {
                        messageService.markRead("InvitationMessage");
                    }
                } catch (RemoteException e) {
                }
            }

            @Override
            public void onLoadedMore(List<MiniInvitationReply> data) {
                if (data != null && !data.isEmpty()) {
                    replies.addAll(data);
                }
            }
        });

        // BIND_AUTO_CREATE starts MessageService if it is not already running.
        Intent intent = new Intent(this, MessageService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                messageService = RemoteMessageService.MessageServiceStub.asInterface(binder);
                try {
                    messageService.setActive("InvitationMessage");
                    messageService.markRead("InvitationMessage");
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // serviceConnection is set in initList during onCreate, so this unbinds the connection
        // made there.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Uses the activity's replies list, so changes made by the data handler are what gets
     * rendered.
     */
    private class ReplyAdapter extends BaseRecyclerAdapter<MiniInvitationReply> {

        public ReplyAdapter() {
            super(PersonalNotificationEiActivity.this, replies);
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.activity_personal_notification_ei_item;
        }

        @Override
        public void bindItem(AdapterViewHolder holder, MiniInvitationReply data, int position) {
            holder.getImageView(R.id.avatar).setImageUrl(data.getHeadUrl());

            holder.getTextView(R.id.name).setText(data.getName());

            holder.getTextView(R.id.time).setText(DateFormatter.format(data.getCreateTime()));

            // Each of the three status values gets its own text and background. Any other value
            // sets neither, so the badge keeps whatever a recycled view last showed.
            switch (data.getStatus()) {
                case "参加":
                    // With an attend count of 3 this shows "出席3人".
                    holder.getTextView(R.id.status).setText("出席" + data.getAttendCount() + "人");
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
            }

            // A null title or content becomes empty text, so the fixed pieces keep their positions
            // for the spans below.
            String content = "在 " + (data.getInvitationTitle() == null ? "" : data.getInvitationTitle()) + " 送上祝福 " + (data.getContent() == null ? "" : data.getContent());
            Spannable spannable = new SpannableString(content);
            int textColor = PersonalNotificationEiActivity.this.getResources().getColor(R.color.text_black_light);
            // The fixed text " 送上祝福 " is 6 characters and starts after "在 " plus the title. With
            // a 4-character title, the second span covers indices 6 to 12.
            int titleLength = data.getInvitationTitle() == null ? 0 : data.getInvitationTitle().length();
            int greetingEnd = titleLength + 8;
            // colour the leading "在" and the " 送上祝福 " part that follows the title
            spannable.setSpan(new ForegroundColorSpan(textColor), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(textColor), titleLength + 2, greetingEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            holder.getTextView(R.id.content).setText(spannable);

            // The marker is shown only for unread replies; GONE removes it from the layout.
            holder.getView(R.id.read).setVisibility(data.isRead() ? View.GONE : View.VISIBLE);
        }

        @Override
        protected void onItemClick(AdapterViewHolder holder, MiniInvitationReply data, int position) {
            // The reply is ignored; every row opens the URL LoginHelper builds for this context.
            WebActivity.start(PersonalNotificationEiActivity.this, LoginHelper.getWebUrl(PersonalNotificationEiActivity.this));
        }

    }

}
