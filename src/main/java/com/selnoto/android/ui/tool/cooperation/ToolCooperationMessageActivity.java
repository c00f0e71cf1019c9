/*
 * Shows a paged feed of cooperation-group messages and opens a related screen when one is tapped.
 * AutoRefreshRecyclerView performs the requests. Its data callback replaces the shared messages
 * list on a refresh and appends to it when more is loaded, and MessageAdapter renders from that
 * same list. Each tapped message is routed by its operation field.
 */
package com.selnoto.android.ui.tool.cooperation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.personal.PersonalOverviewActivity;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniCustomerGroupMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ToolCooperationMessageActivity extends ToolbarActivity {

    private AutoRefreshRecyclerView<MiniCustomerGroupMessage> recycler;
    private List<MiniCustomerGroupMessage> messages;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ToolCooperationMessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_cooperation_message);
        setTitle("亲友团动态");

        // initViews must run before startRefresh, since the request endpoint, the adapter and the
        // data handler are all set up there.
        initViews();
        recycler.startRefresh();
    }

    private void initViews() {
        // Created before MessageAdapter, whose constructor passes this list to the base adapter;
        // the callbacks below change only its contents.
        messages = new ArrayList<>();

        recycler = (AutoRefreshRecyclerView) findView(R.id.tool_cooperation_message_recycler);
        recycler.setAdapter(new MessageAdapter());
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.addItemDecoration(new RowDividerDecoration(this).setEdgeInsetsChain(20, 0));
        recycler.setupRequest("/customerGroup/message/member",
                "page", null, MiniCustomerGroupMessage.class);
        recycler.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniCustomerGroupMessage>() {
            @Override
            public void onDataLoaded(List<MiniCustomerGroupMessage> loaded) {
                // A refresh replaces the list, while a further page appends to it. For example, 10
                // rows followed by 10 more gives 20 rows, and a new refresh brings the count back
                // to the first page's size.
                messages.clear();
                messages.addAll(loaded);
            }

            @Override
            public void onMoreDataLoaded(List<MiniCustomerGroupMessage> moreLoaded) {
                messages.addAll(moreLoaded);
            }
        });
    }


    private class MessageAdapter extends BaseRecyclerAdapter<MiniCustomerGroupMessage> {

        MessageAdapter() {
            super(ToolCooperationMessageActivity.this, messages);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_tool_cooperation_message_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniCustomerGroupMessage data, int position) {
            holder.getStyledLabelView(R.id.avatar).setImageUrl(data.getMemberHeadImg());
            holder.getTextView(R.id.name).setText(data.getMemberName());
            holder.getTextView(R.id.description).setText(data.getContent());
            holder.getTextView(R.id.time).setText(DateUtils.formatTime(data.getCreateTime()));
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniCustomerGroupMessage data, int position) {
            // The operation is upper-cased with Locale.ROOT, so lower- or mixed-case values match
            // the same cases whatever the device locale. An operation that matches none of the
            // cases does nothing on tap.
            switch (data.getOperation().toUpperCase(Locale.ROOT)) {
                case "BIND":
                    // The message's member name is passed on as the spouse name.
                    PersonalOverviewActivity.startWithSpouseName(ToolCooperationMessageActivity.this, data.getMemberName());
                    break;
                case "UNBIND":
                    InviteSpouseActivity.start(ToolCooperationMessageActivity.this);
                    break;
                case "ADDMEMBER":
                case "EXIT":
                case "DELETE":
                    CooperationMainActivity.start(ToolCooperationMessageActivity.this);
                    break;
                case "ADD":
                    // Passing the group id and name lets MyJoinedGroupActivity tell the user when
                    // they are no longer in that group.
                    MyJoinedGroupActivity.startWithGroup(ToolCooperationMessageActivity.this, data.getGroupId(), data.getGroupName());
                    break;
            }
        }
    }

}
