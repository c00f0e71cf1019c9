/*
 * Shows a paged, pull-to-refresh list of time messages, each with the sender's avatar, name,
 * content and a formatted creation time. onCreate builds the list view and then starts the first
 * load. The data callbacks write into the same messages list that the adapter was constructed
 * with.
 */
package com.selnoto.android.ui.time;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniTimeMessage;

import java.util.ArrayList;
import java.util.List;

public class WeddingTimeMessageActivity extends ToolbarActivity {

    /**
     * messages is the list backing the adapter; only the data callbacks below change it.
     */
    private AutoRefreshRecyclerView<MiniTimeMessage> recyclerView;
    private List<MiniTimeMessage> messages;

    public static void start(Context context) {
        context.startActivity(new Intent(context, WeddingTimeMessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_time_message);
        setTitle("结婚时光通知");
        initView();
        // Must follow initView, since the request, the adapter and the data handler are all set up
        // there.
        recyclerView.startRefresh();
    }

    private void initView() {
        messages = new ArrayList<>();

        // The cast is unchecked; the layout's recycler view is assumed to be an
        // AutoRefreshRecyclerView.
        recyclerView = (AutoRefreshRecyclerView) findView(R.id.recycler);
        recyclerView.setAdapter(new MessageAdapter());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RowDividerDecoration(this).setEdgeInsetsChain(20, 0));
        // Sets the request path and the response item type used to parse each page.
        recyclerView.setupRequest("/timeMessage", "page", null, MiniTimeMessage.class);
        recyclerView.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniTimeMessage>() {
            @Override
            public void onDataLoaded(List<MiniTimeMessage> data) {
                // A refresh replaces the whole list, while loading more pages only appends.
                messages.clear();
                messages.addAll(data);
            }

            @Override
            public void onMoreDataLoaded(List<MiniTimeMessage> data) {
                messages.addAll(data);
            }
        });
    }

    private class MessageAdapter extends BaseRecyclerAdapter<MiniTimeMessage> {

        MessageAdapter() {
            // Uses the activity's messages field, so initView must create the list before
            // constructing the adapter.
            super(WeddingTimeMessageActivity.this, messages);
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniTimeMessage item, int position) {
            // Each message must carry a non-null sender customer, because both the avatar and the
            // name read from it.
            holder.getStyledLabelView(R.id.avatar).setImageUrl(item.getSenderCustomer().getHeadImageFileName());
            holder.getTextView(R.id.name).setText(item.getSenderCustomer().getName());
            holder.getTextView(R.id.description).setText(item.getContent());
            holder.getTextView(R.id.time).setText(DateUtils.formatTime(item.getCreateTime()));
        }

        @Override
        public int getLayoutId(int position) {
            // Every row uses the same layout, whatever its position.
            return R.layout.activity_wedding_time_message_item;
        }
    }
}
