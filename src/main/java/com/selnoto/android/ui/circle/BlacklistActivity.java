/*
 * Screen that lists the members blacklisted in the current circle and lets the user remove them.
 * onCreate sets the layout, finds the views and starts the list request with an empty list, then
 * shows the empty view until a response replaces members and refreshes the adapter. The edit menu
 * item flips each row's delete icon; these icons are tracked in deleteIcons as view holders are
 * created. Tapping an icon posts a removal request and, on success, drops that member locally and
 * rechecks the empty state.
 */
package com.selnoto.android.ui.circle;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCircleMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlacklistActivity extends ToolbarActivity {

    private RecyclerView recyclerView;
    private List<MiniCircleMember> members;
    private LinearLayout emptyView;
    private List<ImageView> deleteIcons;

    /**
     * Read by onCreateViewHolder so that rows created later match the current mode.
     */
    private boolean editing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and initViews must run
        // before loadMembers, which attaches the adapter.
        setContentView(R.layout.activity_blacklist);
        initViews();
        loadMembers();
        // Runs with the still-empty list, so the empty view shows until the request succeeds.
        updateEmptyState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the held icon views when the activity is destroyed.
        if (!deleteIcons.isEmpty()) {
            deleteIcons.clear();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blacklist_edit, menu);
        // Returning true makes the edit item appear in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit_blacklist) {
            toggleEditMode();
        }
        // Always continues to ToolbarActivity, which finishes the activity for the home button.
        return super.onOptionsItemSelected(item);
    }

    private void toggleEditMode() {
        // Both branches flip every tracked icon between VISIBLE and GONE and then invert editing;
        // when no icons have been created yet, nothing changes, including editing.
        if (!deleteIcons.isEmpty()) {
            if (editing) {
                for (ImageView imageView : deleteIcons) {
                    if (imageView.getVisibility() == View.GONE) {
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
                editing = false;
            } else {
                for (ImageView imageView : deleteIcons) {
                    if (imageView.getVisibility() == View.GONE) {
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
                editing = true;
            }
        }
    }

    private void initViews() {
        setTitle("黑名单");
        recyclerView = findView(R.id.rv_blacklist);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        ItemDividerDecoration decoration = new ItemDividerDecoration(this);
        recyclerView.addItemDecoration(decoration);

        emptyView = findView(R.id.ll_no_blacklist);
    }

    private void loadMembers() {
        // Both lists are created before the request, so getItemCount and updateEmptyState have a
        // list to read before any response arrives.
        this.members = new ArrayList<>();
        this.deleteIcons = new ArrayList<>();

        Map<String, String> params = new HashMap<>();
        // circleId is taken from the circle that is current at load time.
        params.put("circleId", String.valueOf(CircleManager.getInstance().getCurrentCircle().getId()));
        HttpClient.getInstance().get(ApiUrls.circleMemberBlackListUrl, params, new ListCallback<MiniCircleMember>(MiniCircleMember.class) {
            @Override
            public void onSuccess(List<MiniCircleMember> t) {
                // The response list replaces the field rather than filling it, and the adapter
                // reads the field on every call.
                members = t;
                recyclerView.getAdapter().notifyDataSetChanged();
                updateEmptyState();
            }
        });

        // The adapter is attached after the request starts; the callbacks reach it through
        // recyclerView.getAdapter().
        BlacklistAdapter adapter = new BlacklistAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void updateEmptyState() {
        // Exactly one of the list and the empty view is visible.
        if(members.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    class BlacklistAdapter extends RecyclerView.Adapter<BlacklistAdapter.BlacklistViewHolder> {

        @Override
        public BlacklistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(BlacklistActivity.this)
                    .inflate(R.layout.blacklist_item, parent, false);
            BlacklistViewHolder holder = new BlacklistViewHolder(view);
            // New holders follow the current editing mode, while existing ones are changed only by
            // toggleEditMode.
            if (editing) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BlacklistViewHolder holder, int position) {
            // The member, not the position, is captured for the delete callback below, since a
            // stale index can point at a different member after another row is removed.
            final MiniCircleMember member = members.get(position);
            holder.avatar.setCustomerAvatar(member.getMiniCustomer());
            holder.name.setText(member.getMiniCustomer().getName());

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissed on both success and failure.
                    final LoadingDialog loadingDialog = new LoadingDialog(BlacklistActivity.this);
                    loadingDialog.show();

                    Map<String, Object> body = new HashMap<>();
                    body.put("circleId", CircleManager.getInstance().getCurrentCircle().getId());

                    // The member id fills the URL template, and the circle id goes in the body.
                    HttpClient.getInstance().post(String.format(ApiUrls.circleMemberRemoveBlackListUrl, member.getId()), null, body, new StringCallback() {
                        @Override
                        public void onSuccess(String s) {
                            loadingDialog.dismiss();
                            // Removes the captured member, refreshes the whole list, and switches
                            // to the empty view once the last member is gone.
                            members.remove(member);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            updateEmptyState();
                        }

                        @Override
                        public void onFailure(okhttp3.Call call, Exception e) {
                            // On failure the list is left unchanged.
                            loadingDialog.dismiss();
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        class BlacklistViewHolder extends RecyclerView.ViewHolder {
            AvatarImageView avatar;
            TextView name;
            ImageView deleteButton;
            public BlacklistViewHolder(View itemView) {
                super(itemView);
                avatar = (AvatarImageView) itemView.findViewById(R.id.blacklist_avatar);
                name = (TextView) itemView.findViewById(R.id.blacklist_name);
                deleteButton = (ImageView) itemView.findViewById(R.id.blacklist_delete);
                // Every created holder registers its icon here, so deleteIcons holds one entry per
                // holder, not per member.
                deleteIcons.add(deleteButton);
            }
        }
    }
}
