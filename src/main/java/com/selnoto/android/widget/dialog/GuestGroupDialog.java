/*
 * Shows a full-screen dialog for moving a guest to a group, listing the groups followed by an
 * extra add row. The groups list is shared by the constructor, setGroups, the server load in
 * loadGroups and the adapter. Each refill clears and repopulates that same list object, then
 * notifies the adapter. show() fetches the groups from the server when the list is empty, hiding
 * the list behind a progress bar until the reply arrives. Tapping a group reports it to the
 * listener and closes the dialog, while the add row opens the group management screen.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.tool.guest.ToolGuestGroupManageActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestMainActivity;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.common.mini.domain.MiniToolGuestGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuestGroupDialog extends ActivityDialog implements View.OnClickListener {


    private List<MiniToolGuestGroup> groups;
    private OnGroupSelectedListener listener;
    private MiniToolGuestGroup selected;
    private RecyclerView list;
    private CircleProgressBar progressBar;
    private Context context;

    /**
     * A null groups argument is replaced by a new list. Otherwise the caller's list object is
     * kept, so later clear and addAll calls change the caller's list too.
     */
    public GuestGroupDialog(@NonNull Context context, @NonNull List<MiniToolGuestGroup> groups, MiniToolGuestGroup selected, OnGroupSelectedListener listener) {
        super(context, R.style.NormalFullDialog);
        this.context = context;
        this.listener = listener;
        this.selected = selected;
        if (groups == null) {
            this.groups = new ArrayList<>();
        } else {
            this.groups = groups;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tool_guest_set_guest);
        progressBar = (CircleProgressBar) findViewById(R.id.progress_bar);
        findViewById(R.id.rl_container).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("移动到分组");
        list = (RecyclerView) findViewById(R.id.rv_list);
        // The last-spacing value uses the group count at creation time: 0 with 9 or more groups,
        // otherwise 1. It is not recomputed when the list is refilled later.
        list.addItemDecoration(new RowDividerDecoration(getContext()).setFirstSpacing(1).setMiddleSpacing(1).setLastSpacing(groups.size() >= 9 ? 0 : 1));
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new GroupAdapter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_container:
                dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Dialog.show() runs onCreate on the first show, so list and progressBar exist before
     * loadGroups uses them. Calling loadGroups before super.show() would reach null views on the
     * first show.
     */
    @Override
    public void show() {
        super.show();
        if (this.groups.isEmpty()) {
            loadGroups();
        }
    }

    /**
     * Like setGroups, this must run after the dialog has been created, because it uses list and
     * progressBar, which are assigned in onCreate.
     */
    public void refresh() {
        loadGroups();
    }

    /**
     * groups must be non-null, because addAll is called on it directly.
     */
    public void setGroups(List<MiniToolGuestGroup> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        list.getAdapter().notifyDataSetChanged();
    }

    private void loadGroups() {
        list.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> requestParams = new HashMap<>();
        // The request is keyed by ToolGuestMainActivity's static currentGroupId, read at the
        // moment of the call.
        requestParams.put("groupId", String.valueOf(ToolGuestMainActivity.currentGroupId));
        HttpClient.getInstance().request(ApiUrls.toolGuestGroupUrl, requestParams, new ListCallback<MiniToolGuestGroup>(MiniToolGuestGroup.class) {
            @Override
            public void onFailure(okhttp3.Call httpCall, Exception e) {
                progressBar.setVisibility(View.GONE);
                dismiss();
            }

            @Override
            public void onSuccess(List<MiniToolGuestGroup> list) {
                progressBar.setVisibility(View.GONE);
                GuestGroupDialog.this.list.setVisibility(View.VISIBLE);
                groups.clear();
                groups.addAll(list);
                GuestGroupDialog.this.list.getAdapter().notifyDataSetChanged();
            }
        });
    }

    private class GroupAdapter extends BaseRecyclerAdapter<MiniToolGuestGroup> {

        private final int TYPE_ITEM = 1;
        private final int TYPE_ADD = 2;

        public GroupAdapter() {
            super(GuestGroupDialog.this.context, groups);
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniToolGuestGroup data, int position) {
            switch (holder.position) {
                case TYPE_ITEM:
                    CheckedTextView textView = (CheckedTextView) holder.getView(R.id.tv_name);
                    textView.setText(data.getName());
                    textView.setChecked(data.equals(selected));
                    break;
                default:
                    break;
            }

        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniToolGuestGroup data, int position) {
            switch (holder.position) {
                case TYPE_ITEM:
                    selected = data;
                    listener.onGroupSelected(selected);
                    notifyDataSetChanged();
                    dismiss();
                    break;
                case TYPE_ADD:
                    // Passes the current groups list to the management screen; the dialog stays
                    // open.
                    ToolGuestGroupManageActivity.start(getContext(), groups);
                    break;
                default:
                    break;
            }
        }


        @Override
        protected int getItemType(MiniToolGuestGroup data, int position) {
            // The extra row sits one past the last group: with 3 groups, positions 0 to 2 are
            // TYPE_ITEM and position 3 is TYPE_ADD.
            return position == groups.size() ? TYPE_ADD : TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // An empty list shows no rows at all, not even the add row. Otherwise there is one row
            // more than there are groups, for the add entry.
            return groups.isEmpty() ? 0 : groups.size() + 1;
        }

        @Override
        public int getLayoutId(int position) {
            // Any type other than TYPE_ITEM or TYPE_ADD falls back to the group row layout.
            switch (position) {
                case TYPE_ITEM:
                    return R.layout.item_tool_guest_set_guest;
                case TYPE_ADD:
                    return R.layout.item_guest_group_window_add;
                default:
                    return R.layout.item_tool_guest_set_guest;
            }
        }
    }


    public interface OnGroupSelectedListener {
        void onGroupSelected(MiniToolGuestGroup selected);
    }
}
