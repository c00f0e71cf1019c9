/*
 * Lets the user tick several guests from a filterable, letter-indexed list and assign them to one
 * table, then hands the picked members back to the calling screen. onCreate binds views and then
 * loadData fires three independent GET requests, for members, guest groups and statuses. The group
 * and status replies each build a filter popup whose choice sets selectedGroup or selectedStatus
 * and reloads members. Each member reply is turned into items, a list of index headers and guest
 * rows read by the adapter, the group decoration and the side slider through indexPositions. Taps
 * toggle members in selectedMembers; OK sends their ids with tableId in a PUT.
 */
package com.selnoto.android.ui.tool.guest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.GuestGroupDecoration;
import com.selnoto.android.model.GuestStatusModel;
import com.selnoto.android.model.GuestWrapper;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.GuestIndexUtil;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.GroupFilterPopup;
import com.selnoto.android.widget.GuestStatusPopup;
import com.selnoto.android.widget.IndexSlider;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniToolGuestGroup;
import com.selnoto.common.mini.domain.MiniToolGuestMember;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolGuestSelectMemberActivity extends BaseActivity {

    private List<MiniToolGuestMember> members;
    private GroupFilterPopup groupFilter;
    private List<MiniToolGuestGroup> groups;
    private GuestStatusModel statusModel;
    private GuestStatusPopup statusFilter;
    /**
     * Copied once from ToolGuestMainActivity.currentGroupId in initViews and sent as "groupId" on
     * every request, so later changes to that static field don't reach this screen.
     */
    private int groupId;
    /**
     * Read from the launching intent, defaulting to 0 when the extra is absent; it is the table
     * the chosen guests are added to in submitSelected.
     */
    private int tableId;
    /**
     * The decoration keeps this same list instance, so each reload clears and refills it in place
     * instead of assigning a new list.
     */
    private List<GuestWrapper> items;
    /**
     * Survives filter changes and reloads, so guests picked under one filter stay picked; lookups
     * use List.contains and remove, which match by the member class's equals.
     */
    private List<MiniToolGuestMember> selectedMembers;
    private String[] sliderTexts;
    /**
     * Maps a slider letter to the adapter position of its header row; rebuilt after every member
     * load because positions shift with each filter.
     */
    private Map<String, Integer> indexPositions;
    private MiniToolGuestGroup selectedGroup;
    /**
     * The empty string means no status filter; it is sent as-is and also tested with
     * TextUtils.isEmpty to choose the empty-list message.
     */
    private String selectedStatus = "";
    private LinearLayoutManager layoutManager;
    private GuestAdapter adapter;
    private LoadingDialog progressDialog;

    @BindView(R.id.tv_guest_group)
    TextView mTvGroup;
    @BindView(R.id.iv_group_arrow)
    ImageView mIvGroupArrow;
    @BindView(R.id.tv_guest_status)
    TextView mTvStatus;
    @BindView(R.id.iv_status_arrow)
    ImageView mIvStatusArrow;
    @BindView(R.id.tv_ok)
    TextView mTvOK;
    @BindView(R.id.progress_bar)
    CircleProgressBar mProgressBar;
    @BindView(R.id.rv_guest)
    RecyclerView mRvGuest;
    @BindView(R.id.filter_mask)
    View mFilterMask;
    @BindView(R.id.fl_filter)
    FrameLayout mFlFilterArea;
    @BindView(R.id.tv_guest_empty)
    TextView mTvGuestEmpty;
    @BindView(R.id.ll_error)
    LinearLayout mLlError;
    @BindView(R.id.slider_guest)
    IndexSlider mSliderGuest;
    @BindView(R.id.tv_index)
    TextView mTvIndex;

    /**
     * Starts the screen for a result; the caller's onActivityResult gets RESULT_OK and the
     * "selected" extra only after a successful submit.
     */
    public static void start(Activity activity, int tableId, int requestCode) {
        Intent intent = new Intent(activity, ToolGuestSelectMemberActivity.class);
        intent.putExtra("tableId", tableId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_select);
        ButterKnife.bind(this);
        initViews();
        loadData();
    }

    private void initViews() {
        groupId = ToolGuestMainActivity.currentGroupId;
        tableId = getIntent().getIntExtra("tableId", 0);
        members = new ArrayList<MiniToolGuestMember>();
        groups = new ArrayList<MiniToolGuestGroup>();
        items = new ArrayList<GuestWrapper>();
        selectedMembers = new ArrayList<MiniToolGuestMember>();
        indexPositions = new HashMap<String, Integer>();
        sliderTexts = getResources().getStringArray(R.array.guest_slider_texts);
        progressDialog = new LoadingDialog(this);
        // Shows a count of 0 before anything is picked.
        updateOkText(0);
        layoutManager = new LinearLayoutManager(this);
        mRvGuest.setLayoutManager(layoutManager);
        mRvGuest.addItemDecoration(new GuestGroupDecoration(items, 0));
        adapter = new GuestAdapter();
        mRvGuest.setAdapter(adapter);

        // 设置右侧快速索引
        mSliderGuest.setOnSlideListener(new IndexSlider.OnSlideListener() {
            @Override
            public void onSlide(int position) {
                // The bubble shows the touched letter even when no guest falls under it; in that
                // case the map has no entry and the list stays where it is.
                String sectionLetter = sliderTexts[position];
                mTvIndex.setVisibility(View.VISIBLE);
                mTvIndex.setText(sectionLetter);

                Integer wholePosition = indexPositions.get(sectionLetter);
                if (wholePosition == null) {
                    return;
                }
                // An offset of 0 puts the header row at the top edge of the list.
                layoutManager.scrollToPositionWithOffset(wholePosition, 0);
            }
        });

        // 隐藏快速索引提示框
        mSliderGuest.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mTvIndex.setVisibility(View.GONE);
                }
                // Returning false leaves the touch to the slider itself, so it keeps reporting
                // slides; this listener only hides the bubble when the finger lifts.
                return false;
            }
        });
    }

    /**
     * The three requests are independent and their callbacks may arrive in any order; the first
     * member load uses no group and an empty status.
     */
    private void loadData() {
        loadMembers();
        loadGroups(false);
        loadStatuses(false);
    }

    /**
     * openAfter is true only when the user tapped the group bar before a popup existed: the
     * loading dialog is shown and the popup opens on success. On failure groupFilter stays as it
     * was, so a later tap tries again.
     */
    private void loadGroups(final boolean openAfter) {
        if (openAfter) {
            progressDialog.show();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", String.valueOf(groupId));
        HttpClient.getInstance().get(ApiUrls.toolGuestGroupUrl, params, new ListCallback<MiniToolGuestGroup>(MiniToolGuestGroup.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(List<MiniToolGuestGroup> data) {
                progressDialog.dismiss();
                groups = data;
                // A new popup is built on every successful load, wrapping the freshly received
                // list.
                groupFilter = new GroupFilterPopup(ToolGuestSelectMemberActivity.this, groups, mFilterMask, mFlFilterArea, mIvGroupArrow, false, new GroupFilterPopup.GroupFilterListener() {
                    @Override
                    public void onGroupSelected(MiniToolGuestGroup group) {
                        selectedGroup = group;
                        // A null group means no group filter and is labelled with the "all" text.
                        mTvGroup.setText(String.format("分类：%s", selectedGroup == null ? "全部" : selectedGroup.getName()));
                        loadMembers();
                    }
                });
                if (openAfter) {
                    groupFilter.show();
                }
            }
        });
    }

    /**
     * Same pattern as loadGroups; in onSuccess the dialog is dismissed only when openAfter is
     * true, since only then was it shown.
     */
    private void loadStatuses(final boolean openAfter) {
        if (openAfter) {
            progressDialog.show();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", String.valueOf(groupId));
        HttpClient.getInstance().get(ApiUrls.toolGuestMemberStatusUrl, params, new JsonCallback<GuestStatusModel>(GuestStatusModel.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(GuestStatusModel data) {
                statusModel = data;
                statusFilter = new GuestStatusPopup(ToolGuestSelectMemberActivity.this, statusModel, mFilterMask, mFlFilterArea, mIvStatusArrow, new GuestStatusPopup.GuestStatusListener() {
                    @Override
                    public void onFilterSelected(String status) {
                        selectedStatus = status;
                        mTvStatus.setText(String.format("状态：%s", GuestIndexUtil.statusText(selectedStatus)));
                        loadMembers();
                    }
                });
                if (openAfter) {
                    progressDialog.dismiss();
                    statusFilter.show();
                }
            }
        });
    }

    /**
     * Hides the empty and error views and shows the spinner before asking for members under the
     * current group and status filters.
     */
    private void loadMembers() {
        mTvGuestEmpty.setVisibility(View.GONE);
        mLlError.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", String.valueOf(groupId));
        // 0 is sent when no group is chosen.
        params.put("guestGroupId", String.valueOf(selectedGroup == null ? 0 : selectedGroup.getId()));
        params.put("guestTableId", "0");
        params.put("status", selectedStatus);
        HttpClient.getInstance().get(ApiUrls.toolGuestMemberUrl, params, new ListCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                mTvGuestEmpty.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mLlError.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<MiniToolGuestMember> data) {
                mProgressBar.setVisibility(View.GONE);
                mLlError.setVisibility(View.GONE);
                // members and items are cleared and refilled in place rather than replaced.
                members.clear();
                members.addAll(data);
                items.clear();
                // items must be rebuilt before indexPositions, because the map is built by reading
                // items.
                GuestIndexUtil.buildGuestIndex(members, items);
                GuestIndexUtil.buildIndexMap(items, indexPositions);
                if (members.isEmpty()) {
                    // With no group and an empty status the list is truly empty, so the "no guests
                    // added yet" text shows; with any filter set, the "no guests match this
                    // filter" text shows instead.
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
                // Notified in both branches so rows from an earlier result never remain on screen.
                mRvGuest.getAdapter().notifyDataSetChanged();
            }
        });
    }

    private void updateOkText(int count) {
        // For example 3 picked guests show "添加(3)".
        mTvOK.setText(String.format("添加(%d)", count));
    }

    /**
     * Serves two row types from items: a wrapper whose guest is null becomes an index header, any
     * other becomes a guest row.
     */
    private class GuestAdapter extends RecyclerView.Adapter {

        private final int memberViewType = 1;
        private final int indexViewType = 2;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case memberViewType:
                    //宾客
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_manage_guest, parent, false), viewType);
                case indexViewType:
                    //索引
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_guest_index, parent, false), viewType);
            }
            return null;
        }

        public void bindItemHolder(final ItemViewHolder holder, int position) {
            GuestWrapper guestWrapper = items.get(position);
            switch (holder.position) {
                case memberViewType:
                    //宾客
                    final MiniToolGuestMember member = guestWrapper.guest;
                    holder.getTextView(R.id.tv_name).setText(member.getName());
                    holder.getTextView(R.id.tv_status).setText(GuestIndexUtil.statusText(member.getStatus()));
                    // Attendance is formatted with %s, so it is shown as given followed by the
                    // persons unit.
                    holder.getTextView(R.id.tv_count).setText(String.format("%s人", member.getAttendance()));
                    holder.getTextView(R.id.tv_group).setText(member.getGuestGroup().getName());
                    holder.getView(R.id.iv_mark).setVisibility(TextUtils.isEmpty(member.getRemark()) ? View.GONE : View.VISIBLE);
                    holder.getView(R.id.iv_phone).setVisibility(TextUtils.isEmpty(member.getMobile()) ? View.GONE : View.VISIBLE);
                    // The table label is hidden for guests without a table; otherwise sequence 5
                    // with remark "VIP" reads "5号桌 VIP".
                    if (member.getGuestTable() == null) {
                        holder.getTextView(R.id.tv_table).setVisibility(View.GONE);
                    } else {
                        holder.getTextView(R.id.tv_table).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.tv_table).setText(String.format("%d号桌 %s", member.getGuestTable().getSequence(), member.getGuestTable().getRemark()));

                    }
                    // Rows are recycled, so the tick state is set from selectedMembers on every
                    // bind instead of being left from an earlier guest.
                    if (selectedMembers.contains(member)) {
                        holder.getView(R.id.iv_select).setSelected(true);
                    } else {
                        holder.getView(R.id.iv_select).setSelected(false);
                    }
                    // A new listener is set on each bind so it captures this row's member; it
                    // updates the tick icon directly and refreshes the OK count without notifying
                    // the adapter.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedMembers.contains(member)) {
                                selectedMembers.remove(member);
                                holder.getView(R.id.iv_select).setSelected(false);
                            } else {
                                selectedMembers.add(member);
                                holder.getView(R.id.iv_select).setSelected(true);
                            }
                            updateOkText(selectedMembers.size());
                        }
                    });
                    break;
                case indexViewType:
                    //索引
                    holder.getTextView(R.id.tv_index).setText(guestWrapper.index);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            GuestWrapper guestWrapper = items.get(position);
            return guestWrapper.guest == null ? indexViewType : memberViewType;
        }
    }

    /**
     * Sends the ids in the order the guests were picked as "operateIds" in the body, with the
     * table id beside them; groupId goes in the URL parameters.
     */
    private void submitSelected() {
        progressDialog.show();
        List<Integer> guestIds = new ArrayList<Integer>(selectedMembers.size());
        for (MiniToolGuestMember member : selectedMembers) {
            guestIds.add(member.getId());
        }
        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("operateIds", guestIds);
        bodyParams.put("guestTableId", tableId);
        Map<String, Object> urlParams = new HashMap<String, Object>();
        urlParams.put("groupId", String.valueOf(groupId));
        HttpClient.getInstance().put(ApiUrls.toolGuestMemberUrl, bodyParams, urlParams, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(Boolean data) {
                // Only a true reply closes the screen; on false the dialog is dismissed and the
                // selection stays so the user can try again.
                if (data) {
                    CustomToast.show(ToolGuestSelectMemberActivity.this, "添加宾客成功");
                    // 通知上一层有成员加入
                    Intent intent = new Intent();
                    // The cast holds because initViews creates selectedMembers as an ArrayList.
                    intent.putExtra("selected", (ArrayList<MiniToolGuestMember>) selectedMembers);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                progressDialog.dismiss();
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.fl_group, R.id.ll_status, R.id.tv_ok, R.id.btn_reload})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ok:
                // An empty selection is stopped here with a "please choose guests" toast, so
                // submitSelected always has at least one id.
                if (selectedMembers.isEmpty()) {
                    CustomToast.show(this, "请选择宾客");
                    return;
                }
                submitSelected();
                break;
            case R.id.fl_group:
                // groupFilter stays null until a group load succeeds, so a tap before then loads
                // the groups and opens the popup when they arrive.
                if (groups == null || groupFilter == null) {
                    loadGroups(true);
                } else {
                    groupFilter.show();
                }
                break;
            case R.id.ll_status:
                // statusModel is null until the status request succeeds; in that case the tap
                // fetches and then opens the popup.
                if (statusModel == null) {
                    loadStatuses(true);
                } else {
                    statusFilter.show();
                }
                break;
            case R.id.btn_reload:
                // The reload button in the error panel retries the member request with the current
                // filters.
                loadMembers();
                break;
        }
    }
}
