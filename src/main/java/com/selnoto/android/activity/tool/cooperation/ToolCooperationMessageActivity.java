/*
 * Shows the collaboration group's activity feed as a paged list that AutoRefreshRecyclerView
 * fetches from "/customerGroup/message/member", paging with the "page" parameter. The view does
 * the fetching, and the GetDataHandler copies each result into messages, the list the adapter was
 * built on: refresh replaces it and load-more appends to it. onCreate must configure the view in
 * initViews before calling refresh. Tapping a message opens the screen that matches its operation.
 */
package com.selnoto.android.activity.tool.cooperation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.LoadMoreListener;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.personal.PersonalOverviewActivity;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.ui.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniCustomerGroupMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 工具-婚礼协作-协作群消息
 */
public class ToolCooperationMessageActivity extends BaseActivity3 {

    private List<MiniCustomerGroupMessage> messages;
    private AutoRefreshRecyclerView<MiniCustomerGroupMessage> recyclerView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ToolCooperationMessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_cooperation_message);
        setTitle("亲友团动态");
        initViews();
        // Runs after initViews, because refresh relies on the endpoint, handler and adapter set up
        // there.
        recyclerView.refresh();
    }

    private void initViews() {
        messages = new ArrayList<>();

        recyclerView = (AutoRefreshRecyclerView) $(R.id.tool_cooperation_message_recycler); //AutoRefreshRecyclerView

        MessageListAdapter adapter = new MessageListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLoadMoreListener(new LoadMoreListener(this).setOffsets(20, 0));
        // The endpoint, page parameter name and item class must be set before refresh is called.
        recyclerView.setup("/customerGroup/message/member", "page", null, MiniCustomerGroupMessage.class);
        recyclerView.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler<MiniCustomerGroupMessage>() {
            @Override
            public void onRefreshed(List<MiniCustomerGroupMessage> loadedMessages) {
                // Refresh replaces the whole list, so old and new pages never mix.
                messages.clear();
                messages.addAll(loadedMessages);
            }

            @Override
            public void onLoadedMore(List<MiniCustomerGroupMessage> loadedMessages) {
                // Load-more appends to the same list object the adapter has held since it was
                // built.
                messages.addAll(loadedMessages);
            }
        });
    }

    private class MessageListAdapter extends BaseRecyclerAdapter<MiniCustomerGroupMessage> {

        MessageListAdapter() {
            // messages must already exist here, which is why initViews creates it before
            // constructing the adapter.
            super(ToolCooperationMessageActivity.this, messages);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_tool_cooperation_message_item;
        }

        @Override
        public void onBind(AdapterViewHolder holder, final MiniCustomerGroupMessage message, int i) {
            holder.getImage(R.id.avatar).load(message.getMemberHeadImg());
            holder.getTextView(R.id.name).setText(message.getMemberName());
            holder.getTextView(R.id.description).setText(message.getContent());
            holder.getTextView(R.id.time).setText(DateFormatter.formatTime(message.getCreateTime()));
        }

        @Override
        protected void onItemClick(AdapterViewHolder holder, MiniCustomerGroupMessage message, int i) {
            // The operation is upper-cased before matching, so "add" and "ADD" go to the same
            // place, and unknown operations do nothing. For example, an "add" message opens
            // MyJoinedGroupActivity with its group id and name, which then tells the user if they
            // have since left that group.
            switch (message.getOperation().toUpperCase(Locale.ROOT)) {
                case "BIND":
                    PersonalOverviewActivity.startWithSpouseName(ToolCooperationMessageActivity.this, message.getMemberName());
                    break;
                case "UNBIND":
                    InviteSpouseActivity.start(ToolCooperationMessageActivity.this);
                    break;
                // Member additions, exits and deletions all open CooperationMainActivity.
                case "ADDMEMBER":
                case "EXIT":
                case "DELETE":
                    CooperationMainActivity.start(ToolCooperationMessageActivity.this);
                    break;
                case "ADD":
                    MyJoinedGroupActivity.startWithGroup(ToolCooperationMessageActivity.this, message.getGroupId(), message.getGroupName());
                    break;
                default:
                    break;
            }
        }
    }
}
