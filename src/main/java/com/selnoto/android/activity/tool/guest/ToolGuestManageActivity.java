/*
 * Shows the guests of the group whose id is read from ToolGuestMainActivity, lets the user tick
 * rows, and applies a status change, a group move or a delete to the ticked guests. Three GET
 * requests fill shared fields: members and guestItems (the flattened list with index header rows
 * that the adapter draws), groups, and statusCounts. The groups and statusCounts loads also
 * rebuild the two filter popups, whose choices re-run the member query. After each successful edit
 * the selection is cleared, RESULT_OK is set and the affected data is fetched again. An EventBus
 * subscriber, registered in onCreate and unregistered in onDestroy, keeps the group list and the
 * chosen group in step when groups are edited elsewhere.
 */
package com.selnoto.android.activity.tool.guest;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.GuestIndexUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.GuestGroupDecoration;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.GuestWrapper;
import com.selnoto.android.model.event.EventEditGuestGroup;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.GroupFilterPopup;
import com.selnoto.android.ui.IndexSlider;
import com.selnoto.android.ui.StatusFilterPopup;
import com.selnoto.android.widget.dialog.GuestGroupDialog;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.android.widget.dialog.ChangeStatusDialog;
import com.selnoto.common.mini.domain.MiniToolGuestGroup;
import com.selnoto.common.mini.domain.MiniToolGuestMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ToolGuestManageActivity extends BaseActivity {

    @BindView(R.id.tv_guest_group)
    TextView mTvGroup;
    @BindView(R.id.iv_group_arrow)
    ImageView mIvGroupArrow;
    @BindView(R.id.tv_guest_status)
    TextView mTvStatus;
    @BindView(R.id.iv_status_arrow)
    ImageView mIvStatusArrow;
    @BindView(R.id.filter_mask)
    View mFilterMask;
    @BindView(R.id.fl_filter)
    FrameLayout mFlFilterArea;
    @BindView(R.id.tv_cancel_select)
    TextView mTvCancelSelect;
    @BindView(R.id.tv_selected_count)
    TextView mTvSelectedCount;

    @BindView(R.id.rv_guest)
    RecyclerView mRvGuest;
    @BindView(R.id.slider_guest)
    IndexSlider mSliderGuest;
    @BindView(R.id.tv_index)
    TextView mTvIndex;
    @BindView(R.id.progress_bar)
    CircleProgressBar mProgressBar;
    @BindView(R.id.ll_error)
    LinearLayout mLlError;
    @BindView(R.id.tv_guest_empty)
    TextView mTvGuestEmpty;


    private LoadingDialog loadingDialog;
    /**
     * Copied from ToolGuestMainActivity.groupId in initViews and sent as the groupId query
     * parameter of every request made here.
     */
    private int groupId;
    /**
     * Wrappers of the rows the user has ticked. Rows are tested with contains and remove, so this
     * relies on GuestWrapper equality. It is cleared after each successful bulk edit and by the
     * cancel button.
     */
    private List<GuestWrapper> selectedGuests;
    private List<MiniToolGuestMember> members;
    private List<MiniToolGuestGroup> groups;
    /**
     * Filled from the status endpoint. An empty map is read by the ll_status click as "not
     * loaded", so edits clear it to force a fresh fetch.
     */
    private Map<String, Integer> statusCounts;
    /**
     * Null until the first successful group load, and set back to null by onGroupsUpdate so that
     * the next tap rebuilds it.
     */
    private GroupFilterPopup groupFilter;
    private StatusFilterPopup statusFilter;
    private LinearLayoutManager layoutManager;
    /**
     * Maps each slider label to the adapter position of its header row. It is rebuilt from
     * guestItems after every change to that list.
     */
    private Map<String, Integer> indexPositions;
    private String[] indexLabels;
    /**
     * Flat list read by the adapter and by GuestGroupDecoration; entries whose guest is null are
     * header rows. The same instance is handed to the decoration, so it is only cleared and
     * refilled, never reassigned.
     */
    private List<GuestWrapper> guestItems;
    private ChangeStatusDialog statusDialog;
    private GuestGroupDialog groupDialog;
    private AlertDialog deleteDialog;
    private GuestAdapter adapter;
    /**
     * Null means all groups; loadMembers sends guestGroupId 0 in that case.
     */
    private MiniToolGuestGroup selectedGroup;
    /**
     * An empty string means no status filter and is sent to the server unchanged.
     */
    private String selectedStatus = "";
    private boolean isReady;


    /**
     * The caller receives RESULT_OK only when at least one update, move or delete succeeded here.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ToolGuestManageActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_manage);
        // Views must be bound before initViews and the loads touch them.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        initViews();
        loadAll();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate so the bus holds no reference to the finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Creates every collection before the adapter and the decoration receive guestItems.
     * updateSelectedCount(0) hides the cancel button and shows a count of zero from the start.
     */
    private void initViews() {
        groupId = ToolGuestMainActivity.groupId;
        guestItems = new ArrayList<>();
        selectedGuests = new ArrayList<>();
        members = new ArrayList<>();
        groups = new ArrayList<>();
        statusCounts = new HashMap<>();
        indexPositions = new HashMap<>();
        loadingDialog = new LoadingDialog(this);

        indexLabels = getResources().getStringArray(R.array.guest_slider_texts);

        updateSelectedCount(0);

        layoutManager = new LinearLayoutManager(this);
        mRvGuest.setLayoutManager(layoutManager);
        mRvGuest.addItemDecoration(new GuestGroupDecoration(guestItems, 0));
        adapter = new GuestAdapter();
        mRvGuest.setAdapter(adapter);

        // The slide position indexes indexLabels, so the slider's positions must stay within that
        // array's length.
        mSliderGuest.setOnSlideListener(new IndexSlider.OnSlideListener() {
            @Override
            public void onSlide(int position) {
                String label = indexLabels[position];
                mTvIndex.setVisibility(View.VISIBLE);
                mTvIndex.setText(label);
                // A label with no header in the current list is still shown in the bubble, but the
                // list does not move. Offset 0 puts the header at the top of the list.
                Integer scrollPosition = indexPositions.get(label);
                if (scrollPosition != null) {
                    layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
                }
            }
        });

        mSliderGuest.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The bubble is hidden when the finger lifts. Returning false leaves the event to
                // the slider's own handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mTvIndex.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    /**
     * Issues the three requests side by side with no blocking dialog; only the member request
     * shows the progress bar.
     */
    private void loadAll() {
        loadMembers();
        loadGroups(false);
        loadStatusCounts(false);
    }


    /**
     * showFilterPopup is true only when a tap on the group filter found no data. In that case a
     * blocking dialog is shown and the popup opens once the response arrives. Every success
     * replaces the popup with a new one built over the groups list.
     */
    private void loadGroups(final boolean showFilterPopup) {
        if (showFilterPopup) {
            loadingDialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ApiClient.get("/tool/guest/group", params, new ListCallback<MiniToolGuestGroup>(MiniToolGuestGroup.class) {

            @Override
            public void onListSuccess(List<MiniToolGuestGroup> data) {
                loadingDialog.dismiss();
                groups.clear();
                groups.addAll(data);
                groupFilter = new GroupFilterPopup(ToolGuestManageActivity.this, groups, mFilterMask, mFlFilterArea, mIvGroupArrow, true, new GroupFilterPopup.GroupFilterListener() {
                    @Override
                    public void onGroupSelected(MiniToolGuestGroup group) {
                        // Storing the choice and reloading members is the only effect of a filter
                        // choice; the list is not filtered locally.
                        selectedGroup = group;
                        mTvGroup.setText(String.format("分类：%s", selectedGroup == null ? "全部" : selectedGroup.getName()));
                        loadMembers();
                    }
                });
                if (showFilterPopup) {
                    groupFilter.show();
                }
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * Follows the same pattern as loadGroups: a blocking dialog and a popup opened after the
     * response only when the user tapped the status filter while counts were missing.
     */
    private void loadStatusCounts(final boolean showFilterPopup) {
        if (showFilterPopup) {
            loadingDialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ApiClient.get("/tool/guest/member/status", params, new ApiCallback<Map>(Map.class) {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map counts) {
                statusCounts.clear();
                // The response map is copied unchecked into a Map<String, Integer>, so its value
                // types are not verified here.
                statusCounts.putAll(counts);
                statusFilter = new StatusFilterPopup(ToolGuestManageActivity.this, statusCounts, mFilterMask, mFlFilterArea, mIvStatusArrow, new StatusFilterPopup.OnStatusSelectListener() {
                    @Override
                    public void onStatusSelect(String status) {
                        selectedStatus = status;
                        mTvStatus.setText(String.format("状态：%s", GuestIndexUtil.statusText(selectedStatus)));
                        loadMembers();
                    }
                });
                // The dialog is dismissed on success only in the branch that showed it.
                if (showFilterPopup) {
                    loadingDialog.dismiss();
                    statusFilter.show();
                }
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * The empty and error views are hidden and the progress bar shown first, so a stale message
     * never sits beside the spinner.
     */
    private void loadMembers() {
        mTvGuestEmpty.setVisibility(View.GONE);
        mLlError.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        // The filters are sent as query values: guestGroupId 0 for all groups, guestTableId always
        // 0, and status as chosen, including empty.
        params.put("guestGroupId", selectedGroup == null ? 0 : selectedGroup.getId());
        params.put("guestTableId", 0);
        params.put("status", selectedStatus);

        ApiClient.get("/tool/guest/member", params, new ListCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
            @Override
            public void onListSuccess(List<MiniToolGuestMember> data) {
                mProgressBar.setVisibility(View.GONE);
                mLlError.setVisibility(View.GONE);
                members.clear();
                members.addAll(data);
                guestItems.clear();
                // buildGuestIndex fills guestItems with headers and wrappers first, then
                // buildIndexMap reads that list to record each header's position, so the order of
                // the two calls matters.
                GuestIndexUtil.buildGuestIndex(members, guestItems);
                GuestIndexUtil.buildIndexMap(guestItems, indexPositions);

                if (members.isEmpty()) {
                    // The empty text separates a wedding with no guests at all (no filter set)
                    // from a filter that matches nobody.
                    if (selectedGroup == null && TextUtils.isEmpty(selectedStatus)) {
                        mTvGuestEmpty.setText("你还没有添加宾客");
                    } else {
                        mTvGuestEmpty.setText("没有宾客符合此筛选条件");
                    }
                    mRvGuest.setVisibility(View.GONE);
                    mTvGuestEmpty.setVisibility(View.VISIBLE);
                } else {
                    mTvGuestEmpty.setVisibility(View.GONE);
                    mRvGuest.setVisibility(View.VISIBLE);
                }
                // Runs on the empty branch too, so the adapter drops to zero rows.
                mRvGuest.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                // The error layout holds the reload button, which calls loadMembers again.
                mTvGuestEmpty.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mLlError.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Sends a PUT with a body of the ticked ids and the new status. On success members and counts
     * are fetched again; statusCounts is cleared first so that a tap on the status filter before
     * that reply arrives fetches anew instead of opening the old popup.
     */
    private void updateStatus(String status) {
        loadingDialog.show();
        // A raw Map is used because the body mixes an int array and a String.
        Map data = new HashMap();
        data.put("operateIds", selectedIds());
        data.put("status", status);

        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ApiClient.put("/tool/guest/member", data, params, new ApiCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean ready) {
                loadingDialog.dismiss();
                selectedGuests.clear();
                ToastUtil.show(ToolGuestManageActivity.this, "修改成功");
                updateSelectedCount(0);
                setResult(Activity.RESULT_OK);
                loadMembers();
                statusCounts.clear();
                loadStatusCounts(false);
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Works like updateStatus but sends guestGroupId. On success groups are cleared and reloaded,
     * so the group filter is rebuilt from the new response.
     */
    private void changeGroup(final MiniToolGuestGroup group) {
        loadingDialog.show();
        Map data = new HashMap();
        data.put("operateIds", selectedIds());
        data.put("guestGroupId", group.getId());

        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ApiClient.put("/tool/guest/member", data, params, new ApiCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean ready) {
                loadingDialog.dismiss();
                selectedGuests.clear();
                updateSelectedCount(0);
                ToastUtil.show(ToolGuestManageActivity.this, "修改成功");
                setResult(Activity.RESULT_OK);
                loadMembers();
                groups.clear();
                loadGroups(false);
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * The ids go in the query because the DELETE is sent with a null body.
     */
    private void deleteSelected() {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        int[] ids = selectedIds();
        String idValue = "";
        // Comma-separated list of the selected guest ids
        for (int i = 0; i < ids.length; i++) {
            // A comma is added after every id but the last. For example, ids {4, 9, 12} give
            // "4,9,12", and an empty array leaves the string empty.
            idValue += String.valueOf(ids[i]) + (i == ids.length - 1 ? "" : ",");
        }
        params.put("ids", idValue);
        params.put("groupId", groupId);
        ApiClient.delete("/tool/guest/member", null, params, new ApiCallback<Boolean>(Boolean.class) {
            // Updates local state instead of fetching members again: the ticked wrappers are
            // removed from guestItems and their guests from members, and then the index is
            // rebuilt. Both removals rely on the equality of wrappers and members. Counts and
            // groups are then cleared and reloaded.
            @Override
            public void onSuccess(Boolean ready) {
                setResult(Activity.RESULT_OK);
                loadingDialog.dismiss();
                guestItems.removeAll(selectedGuests);
                // The guests are collected before selectedGuests is cleared, since that list is
                // their only source.
                List<MiniToolGuestMember> memberList = new ArrayList<>();
                for (GuestWrapper item : selectedGuests) {
                    memberList.add(item.guest);
                }
                selectedGuests.clear();
                members.removeAll(memberList);
                updateSelectedCount(0);
                GuestIndexUtil.buildGuestIndex(members, guestItems);
                GuestIndexUtil.buildIndexMap(guestItems, indexPositions);
                mRvGuest.getAdapter().notifyDataSetChanged();
                statusCounts.clear();
                groups.clear();
                loadStatusCounts(false);
                loadGroups(false);
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Returns the ids in the order the rows were ticked. An empty selection gives an empty array;
     * the click handler checks the selection before any dialog that leads here.
     */
    private int[] selectedIds() {
        int[] ids = new int[selectedGuests.size()];
        for (int i = 0; i < ids.length; i++) {
            MiniToolGuestMember guest = selectedGuests.get(i).guest;
            ids[i] = guest.getId();
        }
        return ids;
    }

    /**
     * Shows the number passed in, not the size of selectedGuests. Callers pass 0 right after
     * clearing, or the list size after a toggle. The cancel button appears only when the count is
     * above zero, and setHighlightText colours the digits inside the label.
     */
    private void updateSelectedCount(int count) {
        mTvCancelSelect.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        ViewUtils.setHighlightText(mTvSelectedCount,
                String.format("已选 %d", count),
                String.valueOf(count),
                R.color.main_color,
                14);
    }

    /**
     * A single handler serves all the buttons. The three bulk actions stop with a toast when
     * nothing is ticked.
     */
    @OnClick({R.id.tv_ok, R.id.btn_reload, R.id.tv_update_status, R.id.tv_change_group, R.id.tv_delete, R.id.tv_cancel_select, R.id.ll_status, R.id.fl_group})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                finish();
                break;
            case R.id.btn_reload:
                loadMembers();
                break;
            case R.id.tv_update_status:
                if (selectedGuests.isEmpty()) {
                    ToastUtil.show(this, "请选择宾客");
                    return;
                }
                // The dialog is built on first use and reused afterwards.
                if (statusDialog == null) {
                    statusDialog = new ChangeStatusDialog(this, null, new ChangeStatusDialog.OnStatusSelectedListener() {
                        @Override
                        public void onStatusSelected(String status) {
                            updateStatus(status);
                        }
                    });
                }
                EventTracker.onEvent(ToolGuestManageActivity.this, "宾客管理-管理宾客-修改状态");
                statusDialog.show();
                break;
            case R.id.tv_change_group:
                if (selectedGuests.isEmpty()) {
                    ToastUtil.show(this, "请选择宾客");
                    return;
                }
                if (groupDialog == null) {
                    // The dialog is built over the groups list itself; onGroupsUpdate passes it
                    // new groups through setGroups.
                    groupDialog = new GuestGroupDialog(this, groups, null, new GuestGroupDialog.OnGroupSelectedListener() {
                        @Override
                        public void onGroupSelected(MiniToolGuestGroup group) {
                            changeGroup(group);
                        }
                    });
                }
                EventTracker.onEvent(ToolGuestManageActivity.this, "宾客管理-管理宾客-修改分类");
                groupDialog.show();
                break;
            case R.id.tv_delete:
                if (selectedGuests.isEmpty()) {
                    ToastUtil.show(this, "请选择宾客");
                    return;
                }
                if (deleteDialog == null) {
                    deleteDialog = new AlertDialog.Builder(this, R.style.AlertDialog)
                            .setTitle("确认删除宾客？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteSelected();
                                }
                            })
                            .create();
                }
                EventTracker.onEvent(ToolGuestManageActivity.this, "宾客管理-管理宾客-删除宾客");
                deleteDialog.show();
                break;
            // A full refresh is needed to untick every visible row, since ticks are drawn during
            // binding.
            case R.id.tv_cancel_select:
                selectedGuests.clear();
                updateSelectedCount(0);
                mRvGuest.getAdapter().notifyDataSetChanged();
                break;
            case R.id.ll_status:
                // Counts are missing before the first load succeeds and after an edit clears them;
                // in both cases they are fetched and the popup opens on arrival.
                if (statusCounts.isEmpty()) {
                    loadStatusCounts(true);
                } else {
                    statusFilter.show();
                }
                break;
            case R.id.fl_group:
                // An empty group list means the groups were not loaded yet or the load failed;
                // groups filled by a group edit alone have no popup yet. Loading with true opens
                // the popup after the response.
                if (groups.isEmpty() || groupFilter == null) {
                    loadGroups(true);
                } else {
                    groupFilter.show();
                }
                break;
        }
    }

    // Keeps the selected group and the group list in sync after groups were edited elsewhere
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupsUpdate(EventEditGuestGroup event) {
        // When the event has fewer groups than this screen knows and the selected group is no
        // longer among them, the selection falls back to the first entry of the event's list,
        // or stays null ("all") if no group was chosen or that list is empty, and groups, status
        // counts and members are all reloaded.
        if (event.groups.size() < groups.size() && !event.groups.contains(selectedGroup)) {
            if (selectedGroup == null || event.groups.isEmpty()) {
                selectedGroup = null;
            } else {
                selectedGroup = event.groups.get(0);
            }
            groups.clear();
            statusCounts.clear();
            loadGroups(false);
            loadStatusCounts(false);
            loadMembers();
        } else if (event.groups.size() == groups.size()) {
            for (MiniToolGuestGroup group : event.groups) {
                if (group.equals(selectedGroup)) {
                    selectedGroup = group;
                    break;
                }
            }
        }
        // For example, a selected group named A appears as "分类：A", and no selection shows the "全部"
        // label.
        mTvGroup.setText(String.format("分类：%s", selectedGroup == null ? "全部" : selectedGroup.getName()));
        // The list is replaced in place rather than reassigned, because the group dialog was built
        // with this same list. The filter popup holds rows of the old groups, so the next load or
        // tap builds it anew.
        groups.clear();
        groups.addAll(event.groups);
        groupFilter = null;
        if (groupDialog != null) {
            groupDialog.setGroups(event.groups);
        }
    }

    /**
     * Draws two row kinds, chosen by whether wrapper.guest is null. It reads guestItems and
     * selectedGuests straight from the activity, so every change to those lists needs a notify
     * call.
     */
    private class GuestAdapter extends RecyclerView.Adapter {

        /**
         * Returned by getItemViewType and kept in AdapterViewHolder.viewType, which bindHolder
         * switches on.
         */
        private final int TYPE_MEMBER = 1;
        private final int TYPE_INDEX = 2;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Any view type other than the two constants yields null; getItemViewType never returns
         * another value.
         */
        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder viewHolder = null;
            switch (viewType) {
                case TYPE_MEMBER:
                    viewHolder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_manage_guest, parent, false), viewType);
                    break;
                case TYPE_INDEX:
                    viewHolder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_guest_index, parent, false), viewType);
                    break;
            }
            return viewHolder;
        }

        /**
         * Holders are recycled, so the tick state and the click listener are set again on every
         * bind, with the wrapper captured for the listener.
         */
        public void bindHolder(final AdapterViewHolder viewHolder, int position) {
            final GuestWrapper wrapper = guestItems.get(position);
            switch (viewHolder.viewType) {
                case TYPE_MEMBER:
                    MiniToolGuestMember guest = wrapper.guest;
                    viewHolder.getTextView(R.id.tv_name).setText(guest.getName());
                    viewHolder.getTextView(R.id.tv_status).setText(GuestIndexUtil.statusText(guest.getStatus()));
                    viewHolder.getTextView(R.id.tv_count).setText(String.format("%s人", guest.getAttendance()));
                    viewHolder.getTextView(R.id.tv_group).setText(guest.getGuestGroup().getName());
                    viewHolder.getImageView(R.id.iv_mark).setVisibility(TextUtils.isEmpty(guest.getRemark()) ? View.GONE : View.VISIBLE);
                    viewHolder.getImageView(R.id.iv_phone).setVisibility(TextUtils.isEmpty(guest.getMobile()) ? View.GONE : View.VISIBLE);
                    // The table label is hidden when the guest has no table. For example, table
                    // sequence 3 with an empty remark shows "3号桌", and with remark B it shows "3号桌
                    // B".
                    if (guest.getGuestTable() == null) {
                        viewHolder.getTextView(R.id.tv_table).setVisibility(View.GONE);
                    } else {
                        viewHolder.getTextView(R.id.tv_table).setVisibility(View.VISIBLE);
                        viewHolder.getTextView(R.id.tv_table).setText(TextUtils.isEmpty(guest.getGuestTable().getRemark()) ? String.format("%d号桌", guest.getGuestTable().getSequence()) : String.format("%d号桌 %s", guest.getGuestTable().getSequence(), guest.getGuestTable().getRemark()));
                    }
                    // Setting both states is needed because a recycled holder may still show the
                    // previous row's tick.
                    if (selectedGuests.contains(wrapper)) {
                        viewHolder.getImageView(R.id.iv_select).setSelected(true);
                    } else {
                        viewHolder.getImageView(R.id.iv_select).setSelected(false);
                    }
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap toggles membership and redraws only this row's icon, without
                            // notifying the adapter; the count is then read from the list size.
                            if (selectedGuests.contains(wrapper)) {
                                selectedGuests.remove(wrapper);
                                viewHolder.getImageView(R.id.iv_select).setSelected(false);
                            } else {
                                selectedGuests.add(wrapper);
                                viewHolder.getImageView(R.id.iv_select).setSelected(true);
                            }
                            updateSelectedCount(selectedGuests.size());
                        }
                    });
                    break;
                case TYPE_INDEX:
                    viewHolder.getTextView(R.id.tv_index).setText(wrapper.index);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return guestItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Header rows are the wrappers whose guest is null.
            return guestItems.get(position).guest == null ? TYPE_INDEX : TYPE_MEMBER;
        }
    }


}
