/*
 * Shows a paged list of time messages in a recycler view. setupRecyclerView creates the shared
 * messages list, hands it to the adapter and registers a handler: on refresh the handler replaces
 * the list's contents, and on each load-more it appends to them. onCreate then calls callRefresh
 * for the first load. The adapter renders rows from that same list object, so the list must be
 * changed in place and never swapped for a new one.
 */
package com.selnoto.android.activity.time;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.LoadMoreListener;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.ui.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniTimeMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 结婚时光留言板
 */

public class WeddingTimeMessageActivity extends BaseActivity3{

    private AutoRefreshRecyclerView<MiniTimeMessage> recyclerView;
    /**
     * Owned by the activity and shared with MessageAdapter; the data handler mutates it in place
     * so the adapter keeps seeing it.
     */
    private List<MiniTimeMessage> messages;

    /**
     * Launches the screen with no extras; onCreate always starts with a fresh refresh.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,WeddingTimeMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_time_message);
        setTitle("结婚时光通知");

        setupRecyclerView();
        // Runs after setupRecyclerView so the endpoint and data handler are in place when the
        // first load is requested.
        recyclerView.callRefresh();
    }

    private void setupRecyclerView(){
        // Must be created before the adapter below, whose constructor reads this field; built in
        // the other order, the adapter would receive null.
        messages = new ArrayList<>();
        recyclerView = $(R.id.recycler);
        recyclerView.setAdapter(new MessageAdapter());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LoadMoreListener(this).create(20,0));

        // Gives the view the path "/timeMessage", the key "page", null as the third argument and
        // the item class it loads.
        recyclerView.setup("/timeMessage","page",null,MiniTimeMessage.class);
        recyclerView.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler<MiniTimeMessage>() {
            @Override
            public void onRefreshed(List<MiniTimeMessage> loadData) {
                // A refresh clears and then refills, so refreshing twice shows only the newly
                // loaded data rather than duplicates.
                messages.clear();
                messages.addAll(loadData);
            }

            @Override
            public void onLoadedMore(List<MiniTimeMessage> loadData) {
                messages.addAll(loadData);
            }
        });
    }

    private class MessageAdapter extends BaseRecyclerAdapter<MiniTimeMessage> {

        MessageAdapter() {
            super(WeddingTimeMessageActivity.this, messages);
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.activity_wedding_time_message_item;
        }

        /**
         * Fills one row from the sender's avatar and name, the message content, and its creation
         * time formatted by DateFormatter.
         */
        @Override
        public void convert(AdapterViewHolder holder, MiniTimeMessage message, int position) {
            holder.getImageView(R.id.avatar).setImageUrl(message.getSenderCustomer().getHeadImageFileName());
            holder.getTextView(R.id.name).setText(message.getSenderCustomer().getName());
            holder.getTextView(R.id.description).setText(message.getContent());
            holder.getTextView(R.id.time).setText(DateFormatter.format(message.getCreateTime()));
        }

        /**
         * Adds nothing beyond the base behaviour.
         */
        @Override
        protected void convertItem(AdapterViewHolder holder, MiniTimeMessage weddingTimeInfo, int position) {
            super.convertItem(holder, weddingTimeInfo, position);
        }
    }
}
