/*
 * Lists the wedding groups the user collaborates on, loaded from "/customerGroup/others", and lets
 * the user open the tools each group grants or leave a group. onCreate binds the views and calls
 * loadGroups, which switches between the list, the empty text and the error view depending on how
 * the request ends; the reload button calls it again. The activity and its inner adapter share the
 * groups list, so every change to that list is followed by an adapter notification. The edit menu
 * item switches the adapter between view and edit mode, and only edit mode shows the per-row exit
 * control, which leads through confirmExit to the exit request. If the screen was started with
 * groupId and groupName extras and the loaded list lacks that id, a dialog tells the user they
 * have left that group.
 */
package com.selnoto.android.activity.tool.cooperation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.tool.guest.ToolGuestMainActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.widget.dialog.MessageDialog;
import com.selnoto.common.mini.domain.MiniCustomerGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 我协作的婚礼
 */
public class MyJoinedGroupActivity extends BaseActivity3 {

    /**
     * ButterKnife.bind in initViews fills these views, and they are null before that call, so
     * initViews must run before loadGroups touches them.
     */
    @BindView(R.id.rv_joined_group)
    RecyclerView mRvJoinedGroup;
    @BindView(R.id.error_view)
    FrameLayout mErrorView;
    @BindView(R.id.tv_empty)
    TextView mTvEmpty;
    /**
     * The adapter reads groups directly for its count and rows. The list is created once and then
     * only cleared, refilled or shrunk, never replaced, so the adapter always sees the current
     * data.
     */
    GroupListAdapter adapter;
    List<MiniCustomerGroup> groups;
    /**
     * Set in onCreateOptionsMenu. Its title follows the adapter's mode, and it is shown only while
     * groups is non-empty.
     */
    private MenuItem menuEdit;

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    /**
     * 携带群信息启动，若用户已不在该群中则弹窗提示
     */
    public static void startWithGroup(Context context, int groupId, String groupName) {
        // The code reads these extras only after a successful load, and the check runs only when
        // both extras are present.
        Intent intent = createIntent(context);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        context.startActivity(intent);
    }

    /**
     * Used by both start methods. It returns an intent with no extras, so callers can add their
     * own before starting.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MyJoinedGroupActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_joined_group);

        // The order matters: initViews creates groups and binds the views that the load callbacks
        // clear, fill and toggle.
        initViews();
        loadGroups();

        //记录用户进入过我协作的婚礼
        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        // The flag is written on every creation, not only the first. apply saves it in the
        // background without blocking onCreate.
        sp.edit().putBoolean("enterMyGroup", true).apply();
    }

    private void initViews() {
        ButterKnife.bind(this);
        groups = new ArrayList<>();
        adapter = new GroupListAdapter();
        mRvJoinedGroup.addItemDecoration(new ItemDecoration(this).setSpacing(10).setMargins(10, 10));
        mRvJoinedGroup.setLayoutManager(new LinearLayoutManager(this));
        mRvJoinedGroup.setAdapter(adapter);
    }

    private void loadGroups() {
        // Resets the screen to a loading state with the error and empty views hidden, so a retry
        // from the error view starts from a clean layout.
        showLoadingPB();
        mErrorView.setVisibility(View.GONE);
        mTvEmpty.setVisibility(View.GONE);
        mRvJoinedGroup.setVisibility(View.VISIBLE);
        // The request sends no parameters. The callback gets the element class so the response
        // arrives as a list of MiniCustomerGroup.
        ApiClient.get("/customerGroup/others", null, new ListCallback<MiniCustomerGroup>(MiniCustomerGroup.class) {

            @Override
            public void onFailure() {
                hideLoadingPB();
                // Only the error view stays visible, and its reload button calls loadGroups again.
                mRvJoinedGroup.setVisibility(View.GONE);
                mTvEmpty.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onListLoaded(List<MiniCustomerGroup> loadedGroups) {
                hideLoadingPB();
                mTvEmpty.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                mRvJoinedGroup.setVisibility(View.VISIBLE);
                // Clearing and refilling keeps the list object the adapter holds, and a full
                // notify then redraws every row.
                groups.clear();
                groups.addAll(loadedGroups);
                mRvJoinedGroup.getAdapter().notifyDataSetChanged();

                // An empty result shows the empty text. invalidateOptionsMenu is called for every
                // result.
                if (groups.isEmpty()) {
                    mTvEmpty.setVisibility(View.VISIBLE);
                }
                // Triggers onPrepareOptionsMenu, which shows or hides the edit item depending on
                // whether groups has entries.
                invalidateOptionsMenu();

                    //通知退出婚礼的弹窗提示
                    if (MyJoinedGroupActivity.this.getIntent().hasExtra("groupId")
                            && MyJoinedGroupActivity.this.getIntent().hasExtra("groupName")) {
                        // The -1 default never applies here, because both extras were checked just
                        // above.
                        int groupId = getIntent().getIntExtra("groupId", -1);
                        String groupName = getIntent().getStringExtra("groupName");
                        boolean find = false;
                        // Linear search by id. For example, with groupId 7 and loaded ids 3 and 7,
                        // find becomes true and no dialog appears; with ids 3 and 5, the dialog
                        // says the user has left groupName.
                        for (MiniCustomerGroup group : MyJoinedGroupActivity.this.groups) {
                            if (group.getId() == groupId) {
                                find = true;
                                break;
                            }
                        }
                        if (!find) {
                            // The button has no handler and only dismisses the dialog. The extras
                            // stay in the intent, so a later successful reload shows the notice
                            // again.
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
     * Wired to the reload button inside the error view.
     */
    @OnClick(R.id.btn_reload)
    public void onClick() {
        loadGroups();
    }

    /**
     * Logs the tap and then asks for confirmation. Only the positive button sends the exit request
     * for this group's id.
     */
    private void confirmExit(final MiniCustomerGroup group) {
        EventTracker.onEventValues(this, "我协作的婚礼-退出协作", new String[0]);
        new MessageDialog.Builder(this)
                .setMessage("确定退出协作群")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventTracker.onEventValues(MyJoinedGroupActivity.this, "我协作的婚礼-确认退出协作", new String[0]);
                        // POSTs to /customerGroup/{id}/exit with no parameters, and the response
                        // is read as a Boolean.
                        ApiClient.post("/customerGroup/" + group.getId() + "/exit", null, null, new ApiCallback(Boolean.class) {
                            @Override
                            public void onSuccess(Object result) {
                                onExitResult((Boolean) result);
                            }

                            @Override
                            public void onFailure() {
                                ToastUtil.show(MyJoinedGroupActivity.this, "退出失败，请重试");
                            }

                            // On true, the index is taken before remove, because after removal
                            // indexOf could no longer find the group; the row animates out, and
                            // removing the last group shows the empty text. On false, a toast asks
                            // the user to retry.
                            public void onExitResult(Boolean exited) {
                                if (exited) {
                                    adapter.notifyItemRemoved(groups.indexOf(group));
                                    groups.remove(group);
                                    if (groups.size() == 0) {
                                        mTvEmpty.setVisibility(View.VISIBLE);
                                        invalidateOptionsMenu();
                                    }
                                } else {
                                    onFailure();
                                }
                            }
                        });
                    }
                }).setNegativeButton("取消", null)
                .show();
    }

    /**
     * Opens the group's invitation page in WebActivity, using the URL LoginHelper builds from the
     * group id.
     */
    private void openInvitation(MiniCustomerGroup group) {
        WebActivity.start(this, LoginHelper.getInvitationUrl(this, group.getId()));
        EventTracker.onEvent(this, "进入微信喜帖");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_edit, menu);
        // Kept so that later title and visibility changes need no new lookup.
        menuEdit = menu.findItem(R.id.menu_edit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs when the menu is first shown and after each invalidateOptionsMenu, and hides the
        // edit item when there are no groups.
        menuEdit.setVisible(!groups.isEmpty());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // The title names what the next tap will do: 完成 while editing, 编辑 while viewing.
                if (adapter.getEditMode() == GroupListAdapter.MODE_EDIT) {
                    menuEdit.setTitle("编辑");
                    adapter.setEditMode(GroupListAdapter.MODE_VIEW);
                } else {
                    menuEdit.setTitle("完成");
                    adapter.setEditMode(GroupListAdapter.MODE_EDIT);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds no data of its own: the count and each row come from the activity's groups list, and
     * editMode decides whether rows show the exit control.
     */
    public class GroupListAdapter extends RecyclerView.Adapter {

        public static final int MODE_VIEW = 1;
        public static final int MODE_EDIT = 2;

        /**
         * Starts in view mode, so exit controls stay hidden until the user taps edit.
         */
        private int editMode = MODE_VIEW;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGroup((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public AdapterViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // getItemViewType is not overridden, so every row uses the same layout.
            return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_my_joined_group, parent, false), viewType);
        }

        public void bindGroup(AdapterViewHolder holder, int position) {
            MiniCustomerGroup group = groups.get(position);
            holder.getTextView(R.id.tv_name).setText(group.getName());
            // A null wedding date shows the undecided label. Otherwise the date is formatted as
            // year.month.day after the label.
            holder.getTextView(R.id.tv_date).setText(group.getWeddingDate() == null ? "婚期未定" : "婚期：" + DateFormatter.format(group.getWeddingDate().getTime(), "yyyy.MM.dd"));

            LinearLayout llPermission = (LinearLayout) holder.getView(R.id.ll_permissions);
            // Rows are recycled, so the permission views added for an earlier group must be
            // removed before this group's are added.
            llPermission.removeAllViews();
            // Each recognised tool auth adds one labelled icon. An unrecognised string is inflated
            // but never added, so it shows nothing.
            for (String toolAuth : group.getToolAuths()) {
                TextView tvPermission = (TextView) getLayoutInflater().inflate(R.layout.item_my_permission, llPermission, false)
                        .findViewById(R.id.tv_permission);
                switch (toolAuth) {
                    case "INVITATION": //微信喜帖
                        tvPermission.setText("微信喜帖");
                        tvPermission.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tool_invitation_round, 0, 0);
                        llPermission.addView(tvPermission);
                        tvPermission.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Listeners are set again on every bind, so a recycled row always
                                // acts on the group bound at its current position.
                                openInvitation(group);
                                EventTracker.onEventValues(MyJoinedGroupActivity.this, "我协作的婚礼-进入工具", "工具", "微信喜帖");
                            }
                        });
                        break;
                    case "GUEST": //座位安排
                        tvPermission.setText("座位安排");
                        tvPermission.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tool_guests, 0, 0);
                        llPermission.addView(tvPermission);
                        tvPermission.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToolGuestMainActivity.start(MyJoinedGroupActivity.this, group.getId());
                            }
                        });
                        break;
                }
            }

            FrameLayout flExit = (FrameLayout) holder.getView(R.id.fl_exit);
            // View mode only hides the exit control and leaves any earlier listener on a view that
            // cannot be tapped. Edit mode sets a fresh listener for this row's group.
            switch (editMode) {
                case MODE_VIEW:
                    flExit.setVisibility(View.GONE);
                    break;
                case MODE_EDIT:
                    flExit.setVisibility(View.VISIBLE);
                    flExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
         * A full notify rebinds every row, so all exit controls change visibility together.
         */
        public void setEditMode(int mode) {
            editMode = mode;
            notifyDataSetChanged();
        }

        public int getEditMode() {
            return editMode;
        }
    }

}
