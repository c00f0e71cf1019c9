/*
 * Lists the cooperation groups the user has joined, fetched from the server, and lets the user
 * leave them. loadGroups fills the shared groups list, which the inner GroupAdapter reads
 * directly, and switches between the list, the empty text and the error view. The edit menu item
 * toggles the adapter between normal and edit mode. In edit mode each row shows an exit control
 * that leads to confirmExit, which deletes the membership on the server and then removes the row.
 * When the screen is started through startWithGroup and the loaded list lacks the given group id,
 * a dialog names that group.
 */
package com.selnoto.android.ui.tool.cooperation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestMainActivity;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.widget.dialog.MessageDialog;
import com.selnoto.common.mini.domain.MiniCustomerGroup;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class MyJoinedGroupActivity extends ToolbarActivity {

    @BindView(R.id.rv_joined_group)
    RecyclerView mRvJoinedGroup;

    @BindView(R.id.error_view)
    FrameLayout mErrorView;

    @BindView(R.id.tv_empty)
    TextView mTvEmpty;

    /**
     * Backing list for GroupAdapter, which reads it by position. It is created once in initViews
     * and afterwards changed only in place: cleared and refilled, or one group removed.
     */
    private List<MiniCustomerGroup> groups;
    private GroupAdapter adapter;

    /**
     * Set in onCreateOptionsMenu and then used by onPrepareOptionsMenu and onOptionsItemSelected,
     * so those two rely on the menu having been created first.
     */
    private MenuItem editMenuItem;

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    /**
     * Both extras must be present for loadGroups to check membership. For example, groupId 7 with
     * a loaded list of ids 3 and 7 shows nothing, while a list holding only id 3 shows the dialog
     * with groupName.
     */
    public static void startWithGroup(Context context, int groupId, String groupName) {
        Intent intent = createIntent(context);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        context.startActivity(intent);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MyJoinedGroupActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_joined_group);

        // initViews must run first, because loadGroups and its callbacks use the bound views and
        // the groups list created there.
        initViews();
        loadGroups();

        // Records in shared preferences that this screen has been entered; the flag is written as
        // true on every creation and is never reset here.
        getSharedPreferences("user_info", MODE_PRIVATE).edit().putBoolean("enterMyGroup", true).apply();
    }

    private void initViews() {
        ButterKnife.bind(this);

        groups = new ArrayList<>();
        adapter = new GroupAdapter();
        mRvJoinedGroup.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(10).setEdgeInsets(10, 10));
        mRvJoinedGroup.setLayoutManager(new LinearLayoutManager(this));
        mRvJoinedGroup.setAdapter(adapter);
    }

    /**
     * Resets the screen to the list with a progress indicator before the request. On failure only
     * the error view stays visible. On success the list stays visible and the empty text is added
     * when no groups came back.
     */
    private void loadGroups() {
        showProgress();
        mErrorView.setVisibility(View.GONE);
        mTvEmpty.setVisibility(View.GONE);
        mRvJoinedGroup.setVisibility(View.VISIBLE);
        HttpClient.getInstance().get(ApiUrls.customerGroupOthersUrl, new ListCallback<MiniCustomerGroup>(MiniCustomerGroup.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                hideProgress();

                mRvJoinedGroup.setVisibility(View.GONE);
                mTvEmpty.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<MiniCustomerGroup> response) {
                hideProgress();

                mTvEmpty.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                mRvJoinedGroup.setVisibility(View.VISIBLE);

                // The list is cleared and refilled in place rather than replaced, since the
                // adapter reads this same field; notifyDataSetChanged then rebinds every row.
                groups.clear();
                groups.addAll(response);
                mRvJoinedGroup.getAdapter().notifyDataSetChanged();
                // The menu is refreshed for every result, so the edit item shows only while
                // groups exist.
                if (groups.isEmpty()) mTvEmpty.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();

                // Opened for a specific group: tell the user if they are no longer in it
                if (getIntent().hasExtra("groupId") && getIntent().hasExtra("groupName")) {
                    boolean isJoined = false;
                    // The -1 default never applies here, because hasExtra was checked for groupId
                    // just above.
                    int groupId = getIntent().getIntExtra("groupId", -1);
                    String groupName = getIntent().getStringExtra("groupName");
                    for (MiniCustomerGroup group : groups) {
                        if (group.getId() == groupId) {
                            isJoined = true;
                            break;
                        }
                    }
                    if (!isJoined) {
                        new AlertDialog.Builder(MyJoinedGroupActivity.this, R.style.AlertDialog)
                                .setMessage(String.format("你已退出%s", groupName))
                                .setPositiveButton("好的", null)
                                .show();
                    }
                }
            }
        });
    }

    /**
     * Bound to btn_reload; it repeats the whole load, including the visibility reset.
     */
    @OnClick(R.id.btn_reload)
    public void onClick() {
        loadGroups();
    }

    /**
     * Asks for confirmation first; only the positive button sends the DELETE request to the exit
     * URL, formatted with the group id. A failed request or a false result shows a retry toast and
     * leaves the list untouched.
     */
    private void confirmExit(final MiniCustomerGroup group) {
        new MessageDialog.Builder(this)
                .setMessage("确定退出协作群")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String url = String.format(ApiUrls.customerGroupExitUrl, group.getId());
                        HttpClient.getInstance().delete(url, null, null, new JsonCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onFailure(Call httpCall, Exception e) {
                                CustomToast.show(MyJoinedGroupActivity.this, "退出失败，请重试");
                            }

                            @Override
                            public void onSuccess(Boolean result) {
                                if (result) {
                                    // The index is read before removal, because afterwards indexOf
                                    // would no longer find the group and the adapter must be told
                                    // the position the row had.
                                    adapter.notifyItemRemoved(groups.indexOf(group));
                                    groups.remove(group);
                                    // The edit menu item is refreshed, so it hides once the last
                                    // group is removed.
                                    if (groups.size() == 0) {
                                        mTvEmpty.setVisibility(View.VISIBLE);
                                        invalidateOptionsMenu();
                                    }
                                } else {
                                    CustomToast.show(MyJoinedGroupActivity.this, "退出失败，请重试");
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void openGroupPage(MiniCustomerGroup group) {
        WebActivity.open(this, AppSession.buildInvitationUrl(this, group.getId()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_edit, menu);
        editMenuItem = menu.findItem(R.id.menu_edit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on first display and again after each invalidateOptionsMenu. editMenuItem is
        // already set because the framework calls onCreateOptionsMenu before the prepare step.
        editMenuItem.setVisible(!groups.isEmpty());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each tap flips the mode and the title together. For example, in MODE_NORMAL (1) a tap
        // sets the title to the done label and switches every row to MODE_EDIT (2); the next tap
        // reverses both. Every item, this one included, is still passed on to super.
        if (item.getItemId() == R.id.menu_edit) {
            if (adapter.getMode() == GroupAdapter.MODE_EDIT) {
                editMenuItem.setTitle("编辑");
                adapter.setMode(GroupAdapter.MODE_NORMAL);
            } else {
                editMenuItem.setTitle("完成");
                adapter.setMode(GroupAdapter.MODE_EDIT);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Declared as an inner class so it can read the activity's groups list and call openGroupPage
     * and confirmExit directly.
     */
    public class GroupAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        public static final int MODE_NORMAL = 1;
        public static final int MODE_EDIT = 2;

        /**
         * Applies to all rows at once; changing it through setMode rebinds every visible row so
         * the exit controls appear or disappear together.
         */
        private int mode = MODE_NORMAL;

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_my_joined_group, parent, false), viewType);
        }

        /**
         * Rebuilds the row entirely from the group at this position, because a recycled holder
         * still carries the previous group's permission views and listeners.
         */
        public void bindHolder(ItemViewHolder holder, int position) {
            final MiniCustomerGroup group = groups.get(position);
            holder.getTextView(R.id.tv_name).setText(group.getName());
            // A null wedding date shows the fallback text; otherwise the date is formatted with
            // the pattern yyyy.MM.dd after the label.
            holder.getTextView(R.id.tv_date).setText(group.getWeddingDate() == null ? "婚期未定" : "婚期：" + DateUtils.format(group.getWeddingDate().getTime(), "yyyy.MM.dd"));

            LinearLayout llPermissions = (LinearLayout) holder.getView(R.id.ll_permissions);
            // Cleared first so that permissions from an earlier binding of this holder do not pile
            // up.
            llPermissions.removeAllViews();
            for (String toolAuth : group.getToolAuths()) {
                View item = getLayoutInflater().inflate(R.layout.item_my_permission, llPermissions, false);
                TextView tvPermission = (TextView) item.findViewById(R.id.tv_permission);
                // Only INVITATION and GUEST produce a view; any other value is skipped, so a group
                // with neither shows an empty permission row.
                switch (toolAuth) {
                    case "INVITATION":
                        tvPermission.setText("微信喜帖");
                        tvPermission.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tool_invitation_round, 0, 0);
                        llPermissions.addView(tvPermission);
                        tvPermission.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openGroupPage(group);
                            }
                        });
                        break;
                    case "GUEST":
                        tvPermission.setText("座位安排");
                        tvPermission.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tool_guests, 0, 0);
                        llPermissions.addView(tvPermission);
                        tvPermission.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ToolGuestMainActivity.startForGroup(MyJoinedGroupActivity.this, group.getId());
                            }
                        });
                        break;
                }
            }

            // In MODE_NORMAL a listener left over from an earlier edit-mode binding stays
            // attached, but the view is gone and cannot be tapped.
            FrameLayout flExit = (FrameLayout) holder.getView(R.id.fl_exit);
            switch (mode) {
                case MODE_NORMAL:
                    flExit.setVisibility(View.GONE);
                    break;
                case MODE_EDIT:
                    flExit.setVisibility(View.VISIBLE);
                    flExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmExit(group);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        /**
         * notifyDataSetChanged is needed because the mode is not part of the item data; without
         * it, rows already on screen would keep the old exit visibility.
         */
        public void setMode(int mode) {
            this.mode = mode;
            notifyDataSetChanged();
        }

        public int getMode() {
            return mode;
        }
    }

}
