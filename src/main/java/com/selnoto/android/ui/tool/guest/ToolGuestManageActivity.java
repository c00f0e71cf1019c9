/*
 * Lists the guests of the group whose id is read from ToolGuestMainActivity.currentGroupId, under
 * index rows. The user can tick several guests and delete them, give them a new status or move
 * them to another guest group. loadGuests fetches guests filtered by the chosen guest group and
 * status, then rebuilds the shared displayItems and indexPositions through GuestIndexUtil; the
 * adapter, the item decoration and the side slider all read those lists. Guest groups and statuses
 * are fetched separately to build the two filter popups. After each successful edit the selection
 * is cleared, RESULT_OK is set and the affected lists are fetched again, while group changes made
 * elsewhere arrive as EventBus events on the main thread.
 */
package com.selnoto.android.ui.tool.guest;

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

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.api.result.GuestGroupListEvent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.GuestGroupDecoration;
import com.selnoto.android.model.GuestStatusModel;
import com.selnoto.android.model.GuestWrapper;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.GuestIndexUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.GroupFilterPopup;
import com.selnoto.android.widget.GuestStatusPopup;
import com.selnoto.android.widget.IndexSlider;
import com.selnoto.android.widget.dialog.ChangeStatusDialog;
import com.selnoto.android.widget.dialog.GuestGroupDialog;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniToolGuestGroup;
import com.selnoto.common.mini.domain.MiniToolGuestMember;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for batch editing guests, opened through start so that the caller receives a result when
 * guests change.
 */
public class ToolGuestManageActivity extends BaseActivity {

    @BindView(R.id.rv_guest)
    RecyclerView mRvGuest;

    @BindView(R.id.slider_guest)
    IndexSlider mSliderGuest;

    @BindView(R.id.tv_selected_count)
    TextView mTvSelectedCount;

    @BindView(R.id.tv_cancel_select)
    TextView mTvCancelSelect;

    @BindView(R.id.progress_bar)
    CircleProgressBar mProgressBar;

    @BindView(R.id.tv_guest_empty)
    TextView mTvGuestEmpty;

    @BindView(R.id.ll_error)
    LinearLayout mLlError;

    @BindView(R.id.tv_guest_group)
    TextView mTvGroup;

    @BindView(R.id.tv_guest_status)
    TextView mTvStatus;

    @BindView(R.id.iv_status_arrow)
    ImageView mIvStatusArrow;

    @BindView(R.id.iv_group_arrow)
    ImageView mIvGroupArrow;

    @BindView(R.id.tv_index)
    TextView mTvIndex;

    @BindView(R.id.fl_filter)
    FrameLayout mFlFilterArea;

    @BindView(R.id.filter_mask)
    View mFilterMask;

    /**
     * Sent as the groupId parameter of every request; it is read once in initViews.
     */
    private int groupId;
    /**
     * Flat list in display order that mixes index rows (guest is null) and guest rows; it is
     * cleared and refilled in place because the adapter and GuestGroupDecoration both read this
     * same instance.
     */
    private List<GuestWrapper> displayItems;
    /**
     * Wrappers the user has ticked; their guest ids become operateIds or ids in the batch
     * requests, and the list is emptied after each successful edit.
     */
    private List<GuestWrapper> selectedItems;
    /**
     * Guests from the last successful fetch; displayItems is always rebuilt from this list.
     */
    private List<MiniToolGuestMember> members;
    /**
     * Guest groups behind the group filter popup and the change-group dialog; the group tap treats
     * an empty list as not loaded yet.
     */
    private List<MiniToolGuestGroup> groups;
    private GuestStatusModel statusModel;
    /**
     * Status filter; an empty string means no status filter and also selects the unfiltered
     * empty-list message.
     */
    private String statusValue = "";
    /**
     * Labels of the side slider, loaded from resources; the slider's index points into this array.
     */
    private String[] sliderTexts;
    /**
     * Maps a slider label to the adapter position of its index row; a label that has no guests has
     * no entry.
     */
    private Map<String, Integer> indexPositions;

    /**
     * Null means all groups, and in that case guestGroupId is sent as 0.
     */
    private MiniToolGuestGroup selectedGroup;
    private LinearLayoutManager layoutManager;
    private GuestAdapter guestAdapter;
    private LoadingDialog loadingDialog;
    private ChangeStatusDialog statusDialog;
    private GuestGroupDialog groupDialog;
    private GroupFilterPopup groupFilter;
    private GuestStatusPopup statusFilter;
    private AlertDialog deleteDialog;

    /**
     * Becomes true only after a successful status fetch; until then a tap on the status filter
     * fetches the statuses first.
     */
    private boolean statusLoaded;
    private boolean pendingRefresh;

    /**
     * Started for a result; an edit that succeeds sets RESULT_OK, so the caller can tell that
     * guests changed.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ToolGuestManageActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_manage);
        ButterKnife.bind(this);
        // Paired with unregister in onDestroy, so onGroupsUpdate only receives events while the
        // activity exists.
        EventBus.getDefault().register(this);
        // Must run before loadData, because the request callbacks write into the lists and views
        // that initViews creates.
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        groupId = ToolGuestMainActivity.currentGroupId;
        displayItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
        members = new ArrayList<>();
        groups = new ArrayList<>();
        statusModel = new GuestStatusModel();
        indexPositions = new HashMap<>();
        loadingDialog = new LoadingDialog(this);
        sliderTexts = getResources().getStringArray(R.array.guest_slider_texts);
        // Starts the counter at zero, which also hides the cancel-selection button.
        showSelectedCount(0);

        layoutManager = new LinearLayoutManager(this);
        mRvGuest.setLayoutManager(layoutManager);
        // The decoration gets the same displayItems instance, so later in-place rebuilds reach it
        // without adding it again.
        mRvGuest.addItemDecoration(new GuestGroupDecoration(displayItems, 0));
        guestAdapter = new GuestAdapter();
        mRvGuest.setAdapter(guestAdapter);

        mSliderGuest.setOnSlideListener(new IndexSlider.OnSlideListener() {
            @Override
            public void onSlide(int slideIndex) {
                // The bubble shows the label even when no guests fall under it; only the scroll is
                // skipped when the label has no entry in indexPositions.
                String text = sliderTexts[slideIndex];
                mTvIndex.setVisibility(View.VISIBLE);
                mTvIndex.setText(text);
                Integer index = indexPositions.get(text);
                if (index == null) {
                    return;
                }
                // An offset of 0 puts the label's index row at the top of the list.
                layoutManager.scrollToPositionWithOffset(index, 0);
            }
        });
        mSliderGuest.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the bubble when the finger lifts; returning false leaves the event to the
                // slider's own handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mTvIndex.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    private void loadData() {
        // The three requests run independently, and each callback updates only its own part of the
        // screen.
        loadGuests();
        loadGroups(false);
        loadStatuses(false);
    }

    /**
     * doFilter is true when the user tapped the group filter before a popup existed: the loading
     * dialog is shown, and the popup opens once the list arrives.
     */
    private void loadGroups(final boolean doFilter) {
        if (doFilter) loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(groupId));
        HttpClient.getInstance().get(ApiUrls.toolGuestGroupUrl, params, new ListCallback<MiniToolGuestGroup>(MiniToolGuestGroup.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(List<MiniToolGuestGroup> miniToolGuestGroups) {
                loadingDialog.dismiss();
                groups.clear();
                groups.addAll(miniToolGuestGroups);
                // The popup is rebuilt on every success so that it holds the freshly fetched
                // groups.
                groupFilter = new GroupFilterPopup(ToolGuestManageActivity.this, groups, mFilterMask, mFlFilterArea, mIvGroupArrow, true, new GroupFilterPopup.GroupFilterListener() {
                    @Override
                    public void onGroupSelected(MiniToolGuestGroup group) {
                        selectedGroup = group;
                        // The label shows the chosen group's name, or the all-groups text when the
                        // choice is null, and the guests are then fetched again with the new
                        // filter.
                        mTvGroup.setText(String.format("分类：%s", selectedGroup == null ? "全部" : selectedGroup.getName()));
                        loadGuests();
                    }
                });
                if (doFilter) {
                    groupFilter.show();
                }
            }
        });
    }

    /**
     * Same pattern as loadGroups, but for the status popup, which is built from a
     * GuestStatusModel.
     */
    private void loadStatuses(final boolean doFilter) {
        if (doFilter) loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(groupId));
        HttpClient.getInstance().get(ApiUrls.toolGuestMemberStatusUrl, params, new JsonCallback<GuestStatusModel>(GuestStatusModel.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(GuestStatusModel model) {
                // Set only on success, so after a failure the next status tap tries the fetch
                // again.
                statusLoaded = true;
                statusModel = model;
                statusFilter = new GuestStatusPopup(ToolGuestManageActivity.this, statusModel, mFilterMask, mFlFilterArea, mIvStatusArrow, new GuestStatusPopup.GuestStatusListener() {
                    @Override
                    public void onFilterSelected(String status) {
                        statusValue = status;
                        mTvStatus.setText(String.format("状态：%s", GuestIndexUtil.statusText(statusValue)));
                        loadGuests();
                    }
                });
                if (doFilter) {
                    // The loading dialog is shown only when doFilter is true, so on success it
                    // only needs dismissing here.
                    loadingDialog.dismiss();
                    statusFilter.show();
                }
            }
        });
    }

    /**
     * Hides the empty and error views and shows progress; the query always sends guestTableId as
     * "0", along with the current group and status filters.
     */
    private void loadGuests() {
        mTvGuestEmpty.setVisibility(View.GONE);
        mLlError.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(groupId));
        params.put("guestGroupId", String.valueOf(selectedGroup == null ? 0 : selectedGroup.getId()));
        params.put("guestTableId", "0");
        params.put("status", statusValue);
        HttpClient.getInstance().get(ApiUrls.toolGuestMemberUrl, params, new ListCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                mTvGuestEmpty.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mLlError.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<MiniToolGuestMember> list) {
                mProgressBar.setVisibility(View.GONE);
                mLlError.setVisibility(View.GONE);
                members.clear();
                members.addAll(list);
                // Rows are rebuilt from scratch: displayItems is emptied, GuestIndexUtil refills
                // it from members, and the index map is rebuilt from the new rows so that slider
                // positions match them.
                displayItems.clear();
                GuestIndexUtil.buildGuestIndex(members, displayItems);
                GuestIndexUtil.buildIndexMap(displayItems, indexPositions);
                if (members.isEmpty()) {
                    // With neither a group nor a status filter, an empty result means the group
                    // has no guests at all; otherwise the first message says that the filters
                    // excluded everyone.
                    if (selectedGroup == null && TextUtils.isEmpty(statusValue)) {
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
                // The adapter is notified in both branches, so its rows stay in step with
                // displayItems even while the list is hidden.
                mRvGuest.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends the ticked guest ids and the new status as the PUT body, with groupId as a parameter.
     */
    private void updateStatus(final String status) {
        loadingDialog.show();
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("operateIds", getSelectedIds());
        requestData.put("status", status);
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        HttpClient.getInstance().put(ApiUrls.toolGuestMemberUrl, requestData, params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                loadingDialog.dismiss();
                // The selection is cleared before the reload, because loadGuests replaces every
                // wrapper in displayItems.
                selectedItems.clear();
                CustomToast.show(ToolGuestManageActivity.this, "修改成功");
                showSelectedCount(0);
                setResult(RESULT_OK);
                loadGuests();
                // The status popup is built from statusModel, so the model is cleared and fetched
                // again to reflect the new statuses.
                statusModel.clear();
                loadStatuses(false);
            }
        });
    }

    /**
     * Same flow as updateStatus, but the body carries the target guestGroupId.
     */
    private void changeGroup(MiniToolGuestGroup group) {
        loadingDialog.show();
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("operateIds", getSelectedIds());
        requestData.put("guestGroupId", group.getId());
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", String.valueOf(groupId));
        HttpClient.getInstance().put(ApiUrls.toolGuestMemberUrl, requestData, params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                loadingDialog.dismiss();
                selectedItems.clear();
                showSelectedCount(0);
                CustomToast.show(ToolGuestManageActivity.this, "修改成功");
                setResult(RESULT_OK);
                loadGuests();
                // Clearing groups makes a group tap during the refetch load the groups again
                // instead of showing stale ones.
                groups.clear();
                loadGroups(false);
            }
        });
    }

    /**
     * Joins the ids with commas and no trailing comma; for example ids {4, 9, 12} give "4,9,12".
     */
    private void deleteSelected() {
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        int[] ids = getSelectedIds();
        String keys = "";
        for (int i = 0; i < ids.length; i++) {
            keys += String.valueOf(ids[i]) + (i == ids.length - 1 ? "" : ",");
        }
        map.put("ids", keys);
        map.put("groupId", String.valueOf(groupId));
        // DELETE with no body; the ids and groupId travel as parameters.
        HttpClient.getInstance().delete(ApiUrls.toolGuestMemberUrl, null, map, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                setResult(RESULT_OK);
                loadingDialog.dismiss();
                // Updates locally instead of fetching again: the selected wrappers are removed
                // from displayItems and their guests from members, then the index rows and
                // positions are rebuilt.
                displayItems.removeAll(selectedItems);
                List<MiniToolGuestMember> selected = new ArrayList<>();
                for (GuestWrapper wrapper : selectedItems) {
                    selected.add(wrapper.guest);
                }
                selectedItems.clear();
                members.removeAll(selected);
                showSelectedCount(0);
                GuestIndexUtil.buildGuestIndex(members, displayItems);
                GuestIndexUtil.buildIndexMap(displayItems, indexPositions);
                mRvGuest.getAdapter().notifyDataSetChanged();
                // Deleted guests change both the status data and the group data, so both are
                // cleared and fetched again.
                statusModel.clear();
                groups.clear();
                loadStatuses(false);
                loadGroups(false);
            }
        });
    }

    /**
     * Ids come out in the order the guests were ticked.
     */
    private int[] getSelectedIds() {
        int[] ids = new int[selectedItems.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selectedItems.get(i).guest.getId();
        }
        return ids;
    }

    /**
     * The cancel button shows only when count > 0; the digits of count are highlighted in the main
     * colour at size 14.
     */
    private void showSelectedCount(int count) {
        mTvCancelSelect.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        ViewUtils.highlightTextByColorRes(mTvSelectedCount, String.format("已选 %d", count), String.valueOf(count), R.color.main_color, 14);
    }

    @OnClick({R.id.tv_delete, R.id.tv_update_status, R.id.tv_change_group, R.id.tv_cancel_select, R.id.ll_status, R.id.fl_group, R.id.btn_reload, R.id.tv_ok})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reload:
                loadGuests();
                break;

            case R.id.tv_ok:
                finish();
                break;

            case R.id.ll_status:
                // statusFilter only exists after a successful fetch, so the first tap fetches with
                // doFilter true and then opens the popup.
                if (!statusLoaded) {
                    loadStatuses(true);
                    return;
                } else {
                    statusFilter.show();
                }
                break;

            case R.id.tv_delete:
                // Each of the three batch actions refuses an empty selection with a toast.
                if (selectedItems.isEmpty()) {
                    CustomToast.show(this, "请选择宾客");
                    return;
                }
                // The dialog is built once and reused; deleteSelected reads the selection only
                // when the user confirms.
                if (deleteDialog == null) {
                    deleteDialog = new AlertDialog.Builder(this, R.style.AlertDialog)
                            .setTitle("确认删除宾客？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteSelected();
                                }
                            }).create();
                }
                deleteDialog.show();
                break;

            case R.id.tv_update_status:
                if (selectedItems.isEmpty()) {
                    CustomToast.show(this, "请选择宾客");
                    return;
                }
                // Built once; the chosen status goes to updateStatus, which reads the current
                // selection.
                if (statusDialog == null) {
                    statusDialog = new ChangeStatusDialog(this, null, new ChangeStatusDialog.OnStatusSelectedListener() {
                        @Override
                        public void onStatusSelected(String status) {
                            updateStatus(status);
                        }
                    });
                }
                statusDialog.show();
                break;

            case R.id.fl_group:
                // An empty group list means the groups have not loaded yet or were cleared for a
                // reload; groups filled by a group edit alone have no popup yet.
                if (groups.isEmpty() || groupFilter == null) {
                    loadGroups(true);
                    return;
                } else {
                    groupFilter.show();
                }
                break;

            case R.id.tv_change_group:
                if (selectedItems.isEmpty()) {
                    CustomToast.show(this, "请选择宾客");
                    return;
                }
                // Built with groups on first use; later group changes are pushed to it through
                // setGroups in onGroupsUpdate.
                if (groupDialog == null) {
                    groupDialog = new GuestGroupDialog(this, groups, null, new GuestGroupDialog.OnGroupSelectedListener() {
                        @Override
                        public void onGroupSelected(MiniToolGuestGroup group) {
                            changeGroup(group);
                        }
                    });
                }
                groupDialog.show();
                break;

            case R.id.tv_cancel_select:
                // Clears the selection and notifies the adapter so that visible rows drop their
                // ticks.
                selectedItems.clear();
                showSelectedCount(0);
                mRvGuest.getAdapter().notifyDataSetChanged();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupsUpdate(GuestGroupListEvent event) {
        // If the event's list is shorter than the current one and no longer holds the selected
        // group, that group was removed. The filter then falls back to the first of the event's
        // groups, or stays null ("all") when no group was chosen or none is left, and everything
        // is reloaded.
        if (event.guestGroups.size() < groups.size() && !event.guestGroups.contains(selectedGroup)) {
            if (selectedGroup == null || event.guestGroups.isEmpty()) {
                selectedGroup = null;
            } else {
                selectedGroup = event.guestGroups.get(0);
            }
            groups.clear();
            statusModel.clear();
            loadGroups(false);
            loadStatuses(false);
            loadGuests();
        } else if (event.guestGroups.size() == groups.size()) {
            for (MiniToolGuestGroup group : event.guestGroups) {
                if (group.equals(selectedGroup)) {
                    selectedGroup = group;
                    break;
                }
            }
        }
        mTvGroup.setText(String.format("分类：%s", selectedGroup == null ? "全部" : selectedGroup.getName()));
        // In every branch the local list is replaced by the event's groups.
        groups.clear();
        groups.addAll(event.guestGroups);
        // The filter popup holds rows of the old groups, so the next load or tap builds it anew.
        groupFilter = null;
        if (groupDialog != null) {
            groupDialog.setGroups(event.guestGroups);
        }
    }

    /**
     * Reads displayItems and selectedItems directly from the activity; it holds no list of its
     * own.
     */
    private class GuestAdapter extends RecyclerView.Adapter {
        /**
         * Row types: a guest row, or an index row whose guest is null.
         */
        private final int viewTypeGuest = 1;
        private final int viewTypeIndex = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ItemViewHolder) holder, position);
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case viewTypeGuest:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_manage_guest, parent, false), viewType);

                case viewTypeIndex:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_guest_index, parent, false), viewType);
            }
            // getItemViewType produces only these two types.
            return null;
        }

        /**
         * The row content depends on the view type stored on the holder: a guest row or an index
         * row.
         */
        public void bindViewHolder(final ItemViewHolder holder, int position) {
            final GuestWrapper wrapper = displayItems.get(position);
            switch (holder.position) {
                case viewTypeGuest:
                    final MiniToolGuestMember guest = wrapper.guest;
                    holder.getTextView(R.id.tv_name).setText(guest.getName());
                    holder.getTextView(R.id.tv_status).setText(GuestIndexUtil.statusText(guest.getStatus()));
                    // Shows the guest's attendance count followed by a unit suffix.
                    holder.getTextView(R.id.tv_count).setText(String.format("%s人", guest.getAttendance()));
                    holder.getTextView(R.id.tv_group).setText(guest.getGuestGroup().getName());
                    holder.getView(R.id.iv_mark).setVisibility(TextUtils.isEmpty(guest.getRemark()) ? View.GONE : View.VISIBLE);
                    holder.getView(R.id.iv_phone).setVisibility(TextUtils.isEmpty(guest.getMobile()) ? View.GONE : View.VISIBLE);
                    if (guest.getGuestTable() == null) {
                        holder.getTextView(R.id.tv_table).setVisibility(View.GONE);
                    } else {
                        holder.getTextView(R.id.tv_table).setVisibility(View.VISIBLE);
                        // The longer format adds the table remark after the table number; when the
                        // remark is empty the shorter format is used, and String.format ignores
                        // the unused remark argument.
                        holder.getTextView(R.id.tv_table).setText(String.format(TextUtils.isEmpty(guest.getGuestTable().getRemark()) ? "%d号桌" : "%d号桌 %s", guest.getGuestTable().getSequence(), guest.getGuestTable().getRemark()));
                    }
                    // The tick is restored on every bind, because recycled holders keep the state
                    // of the row they showed before.
                    if (selectedItems.contains(wrapper)) {
                        holder.getView(R.id.iv_select).setSelected(true);
                    } else {
                        holder.getView(R.id.iv_select).setSelected(false);
                    }
                    // The listener is replaced on every bind so that it captures this row's
                    // wrapper; a toggle updates only this holder and the counter, with no adapter
                    // notify.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedItems.contains(wrapper)) {
                                selectedItems.remove(wrapper);
                                holder.getView(R.id.iv_select).setSelected(false);
                            } else {
                                selectedItems.add(wrapper);
                                holder.getView(R.id.iv_select).setSelected(true);
                            }
                            showSelectedCount(selectedItems.size());
                        }
                    });
                    break;

                case viewTypeIndex:
                    holder.getTextView(R.id.tv_index).setText(wrapper.index);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Counts index rows and guest rows together.
            return displayItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // index rows carry no guest
            return displayItems.get(position).guest == null ? viewTypeIndex : viewTypeGuest;
        }
    }
}
