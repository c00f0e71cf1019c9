/*
 * Paged list of received discover messages of one type, given in the "type" intent extra;
 * "comment" and "up" are the types that get titles. AutoRefreshRecyclerView issues the requests
 * against "/discoverMessage", and its data callbacks fill the messages list that MessageAdapter
 * renders. loadMessages must run before anything reads messageType, because that is where the
 * extra is read.
 */
package com.selnoto.android.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;

import butterknife.BindView;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniDiscoverMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityMessageActivity extends ToolbarActivity {

    @BindView(R.id.recycler)
    AutoRefreshRecyclerView recycler;


    private String messageType;
    private List<MiniDiscoverMessage> messages;

    public static void start(Activity activity, String type) {
        // The caller's type is also sent as the "type" request parameter.
        Intent intent = new Intent(activity, CommunityMessageActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_message);
        // loadMessages sets messageType and configures the recycler's request, so it must come
        // before startRefresh and before the title switch, which would throw on a null type. Any
        // other type leaves the toolbar title unchanged.
        loadMessages();
        recycler.startRefresh();
        switch (messageType) {
            case "comment":
                setTitle("收到的评论");
                break;
            case "up":
                setTitle("收到的赞");
                break;
        }
    }

    private void loadMessages() {
        messageType = getIntent().getStringExtra("type");
        messages = new ArrayList<>();

        // The type is the only fixed request parameter.
        Map<String, String> params = new HashMap<>();
        params.put("type", messageType);
        recycler.setupRequest("/discoverMessage", "page", params, MiniDiscoverMessage.class);
        recycler.setAdapter(new MessageAdapter());
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.addItemDecoration(new RowDividerDecoration(CommunityMessageActivity.this));
        // A refresh replaces the list contents and a load-more appends to them; a null page
        // changes nothing in either case. The handler works on the same list object that the
        // adapter was given in its constructor.
        recycler.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniDiscoverMessage>() {
            @Override
            public void onDataLoaded(List<MiniDiscoverMessage> list) {
                messages.clear();
                if (list != null) {
                    messages.addAll(list);
                }
            }

            @Override
            public void onMoreDataLoaded(List<MiniDiscoverMessage> list) {
                if (list != null) {
                    messages.addAll(list);
                }
            }
        });
    }

    /**
     * Renders every message with one layout: sender name, content, topic title and formatted
     * creation time.
     */
    private class MessageAdapter extends BaseRecyclerAdapter<MiniDiscoverMessage> {

        public MessageAdapter() {
            super(CommunityMessageActivity.this, messages);
        }

        @Override
        public int getLayoutId(int i) {
            return R.layout.activity_community_message_item;
        }

        @Override
        public void bindItem(ItemViewHolder itemViewHolder, MiniDiscoverMessage message, int i) {
            itemViewHolder.setText(R.id.tv_name, message.getName());
            itemViewHolder.setText(R.id.tv_behaviour, message.getContent());
            itemViewHolder.setText(R.id.tv_content, message.getTopicTitle());
            itemViewHolder.setText(R.id.tv_time, DateUtils.formatDate(message.getCreateTime()));
            // The unread marker is shown only for messages not yet read; INVISIBLE keeps its space
            // in the row.
            itemViewHolder.getView(R.id.iv_read).setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
