/*
 * Lists the comments or likes the user has received, chosen by the "type" extra passed to start.
 * The AutoRefreshRecyclerView pages through /discoverMessage with that type as a parameter. Its
 * data handler copies each page into the messages list that MessageAdapter renders. A refresh
 * replaces the list and a load-more appends to it.
 */
package com.selnoto.android.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;

import butterknife.BindView;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.LoadMoreListener;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.ui.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniDiscoverMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收到的评论和赞列表
 */
public class CommunityMessageActivity extends BaseActivity3 {

    /**
     * Filled by CommunityMessageActivity_ViewBinding from the layout's recycler view.
     */
    @BindView(R.id.recycler)
    AutoRefreshRecyclerView recycler;

    private String messageType;
    /**
     * The handlers clear and append to this one list instead of reassigning it, so the instance
     * passed to the adapter constructor stays the one they fill.
     */
    private List<MiniDiscoverMessage> messages;

    public static void start(Activity activity, String messageType) {
        Intent intent = new Intent(activity, CommunityMessageActivity.class);
        intent.putExtra("type", messageType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_message);
        setupRecycler();
        recycler.callRefresh();
        // messageType is read inside setupRecycler, so this switch must come after that call. A
        // missing "type" extra leaves it null and the String switch throws NullPointerException.
        // An unknown type leaves the title unchanged.
        switch (messageType) {
            case "comment":
                setTitle("收到的评论");
                break;
            case "up":
                setTitle("收到的赞");
                break;
        }
    }

    private void setupRecycler() {
        messageType = getIntent().getStringExtra("type");
        // Must be created before MessageAdapter, whose constructor takes this list.
        messages = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("type", messageType);
        // "page" names the paging parameter, and the type filter is sent with every request.
        recycler.setup("/discoverMessage", "page", params, MiniDiscoverMessage.class);
        recycler.setAdapter(new MessageAdapter());
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.addLoadMoreListener(new LoadMoreListener(this));
        recycler.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler<MiniDiscoverMessage>() {
            @Override
            public void onRefreshData(List<MiniDiscoverMessage> data) {
                // A refresh discards earlier pages, and a null result leaves the list empty.
                messages.clear();
                if (data != null) {
                    messages.addAll(data);
                }
            }

            @Override
            public void onLoadMoreData(List<MiniDiscoverMessage> data) {
                // A null page is ignored rather than clearing what is already loaded.
                if (data != null) {
                    messages.addAll(data);
                }
            }
        });
    }

    private class MessageAdapter extends BaseRecyclerAdapter<MiniDiscoverMessage> {

        public MessageAdapter() {
            super(CommunityMessageActivity.this, messages);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_community_message_item;
        }

        @Override
        public void bindItem(AdapterViewHolder holder, MiniDiscoverMessage data, int position) {
            holder.setText(R.id.tv_name, (CharSequence) data.getName());
            holder.setText(R.id.tv_behaviour, (CharSequence) data.getContent());
            holder.setText(R.id.tv_content, (CharSequence) data.getTopicTitle());
            holder.setText(R.id.tv_time, (CharSequence) DateFormatter.format(data.getCreateTime()));
            // The unread marker shows only for unread messages. INVISIBLE keeps its space, so the
            // rows stay aligned.
            holder.getView(R.id.iv_read).setVisibility(data.isRead() ? View.INVISIBLE : View.VISIBLE);
        }
    }

}
