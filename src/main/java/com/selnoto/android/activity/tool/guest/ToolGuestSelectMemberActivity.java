/*
 * Lets the user pick guests from the current group's guest list and add them to one table, then
 * hands the picked members back to the caller. onCreate binds views, sets up the list and the
 * index slider, and then fires three independent requests: members, guest groups and per-status
 * counts. The group and status popups are built from their replies, and each choice in them
 * re-runs the member request with the new filter. Every member reply refills the shared wrappers
 * list and the label-to-position map, which the adapter, the group decoration and the slider all
 * read. Picks live in selectedMembers across reloads; OK posts their ids with the table id and
 * finishes with RESULT_OK.
 */
package com.selnoto.android.activity.tool.guest;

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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.GuestUtil;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.component.GuestGroupDecoration;
import com.selnoto.android.model.GuestWrapper;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.ui.IndexSlider;
import com.selnoto.android.widget.GroupFilterPopup;
import com.selnoto.android.ui.StatusFilterPopup;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniToolGuestGroup;
import com.selnoto.common.mini.domain.MiniToolGuestMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择来宾
 */

public class ToolGuestSelectMemberActivity extends BaseActivity {
    /**
     * groupId is copied from ToolGuestMainActivity's static field, not from the intent. tableId
     * comes from the "tableId" extra (0 if absent) and is only sent when submitting.
     */
    private int groupId, tableId;
    private List<MiniToolGuestMember> members;
    private List<MiniToolGuestGroup> groups;
    /**
     * Stays null until the status request succeeds; the ll_status click uses that null to decide
     * whether to fetch before showing the popup.
     */
    private Map<String, Integer> statusCounts;
    /**
     * A flat list of header rows (guest null, index set) and guest rows, in display order. The
     * same instance is handed to GuestGroupDecoration once in initViews, so it is cleared and
     * refilled in place and never reassigned.
     */
    private List<GuestWrapper> wrappers;
    /**
     * Holds picks in tap order. loadMembers never clears it, so picks survive changes of group or
     * status filter.
     */
    private List<MiniToolGuestMember> selectedMembers;
    /**
     * Labels for the index slider, loaded from a resource array; the slider's moveTo value indexes
     * into it.
     */
    private String[] sliderTexts;
    /**
     * Maps a slider label to the adapter position of its header row. It is rebuilt after each
     * member load; a label with no entry leaves the list where it is.
     */
    private Map<String, Integer> indexPositions;
    private LinearLayoutManager layoutManager;

    private MiniToolGuestGroup selectedGroup;
    /**
     * An empty string means no status filter. It is sent as-is in the "status" field and tested
     * with isEmpty to choose the empty-list text.
     */
    private String statusFilter = "";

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

    private StatusFilterPopup statusPopup;
    private GroupFilterPopup groupPopup;

    private LoadingDialog loadingDialog;

    private GuestListAdapter adapter;

    /**
     * Starts for a result; on success the returned intent carries the picked members as the
     * "selected" extra.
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
        // Must follow setContentView, because the bindings look up views in the inflated layout;
        // every @BindView field is null before this call.
        ButterKnife.bind(this);

        initViews();
        // Runs after initViews, because the request callbacks use the dialog, lists and adapter
        // created there.
        loadData();
    }

    private void initViews() {
        groupId = ToolGuestMainActivity.groupId;
        tableId = getIntent().getIntExtra("tableId", 0);

        members = new ArrayList<>();
        groups = new ArrayList<>();
        wrappers = new ArrayList<>();
        selectedMembers = new ArrayList<>();
        indexPositions = new HashMap<>();

        sliderTexts = getResources().getStringArray(R.array.guest_slider_texts);

        loadingDialog = new LoadingDialog(this);

        // Shows a count of 0 at the start, e.g. "添加(0)"; the item click handler updates it
        // afterwards.
        updateOkButton(0);

        layoutManager = new LinearLayoutManager(this);
        mRvGuest.setLayoutManager(layoutManager);
        mRvGuest.addItemDecoration(new GuestGroupDecoration(wrappers, 0));
        adapter = new GuestListAdapter();
        mRvGuest.setAdapter(adapter);

        mSliderGuest.setOnSlideListener(new IndexSlider.OnSlideListener() {
            @Override
            public void onSlide(int moveTo) {
                // moveTo is used directly as an array index, so the slider must report values
                // within sliderTexts.
                String text = sliderTexts[moveTo];
                mTvIndex.setVisibility(View.VISIBLE);
                mTvIndex.setText(text);
                Integer position = indexPositions.get(text);
                if (position != null) {
                    // An offset of 0 puts the label's header row at the top of the list.
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        mSliderGuest.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the floating letter when the finger lifts; returning false lets the slider
                // still handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mTvIndex.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    /**
     * All three requests fire without waiting on one another, so replies can land in any order;
     * each reply touches only its own state.
     */
    private void loadData() {
        loadMembers();

        loadGroups(false);

        loadStatuses(false);
    }

    /**
     * showNow is true when the user tapped the group filter before groups had loaded: it shows the
     * loading dialog and opens the popup once the list arrives. Startup passes false for a silent
     * prefetch.
     */
    private void loadGroups(final boolean showNow) {
        if (showNow) {
            loadingDialog.show();
        }

        Map<String, Object> data = new HashMap<>();
        data.put("groupId", groupId);

        ApiClient.request("/tool/guest/group", data,
                new ListCallback<MiniToolGuestGroup>(MiniToolGuestGroup.class) {
                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(List<MiniToolGuestGroup> list) {
                        loadingDialog.dismiss();

                        groups = list;
                        // The popup is built only here, so groupPopup stays null until a group
                        // reply succeeds.
                        groupPopup = new GroupFilterPopup(ToolGuestSelectMemberActivity.this,
                                groups, mFilterMask, mFlFilterArea, mIvGroupArrow, false, new GroupFilterPopup.GroupFilterListener() {
                            @Override
                            public void onGroupSelected(MiniToolGuestGroup group) {
                                selectedGroup = group;
                                // A null group means no group filter and is labelled "全部"; either
                                // way the member list is reloaded with the new filter.
                                mTvGroup.setText(String.format("分类：%s", selectedGroup == null ? "全部" : selectedGroup.getName()));

                                loadMembers();
                            }
                        });
                        if (showNow) {
                            groupPopup.show();
                        }
                    }
                });
    }

    private void loadStatuses(final boolean showNow) {
        if (showNow) {
            loadingDialog.show();
        }

        Map<String, Object> data = new HashMap<>();
        data.put("groupId", groupId);

        // The reply is parsed as a raw Map and cast unchecked to Map<String, Integer> in onResult.
        ApiClient.request("/tool/guest/member/status", data,
                new ApiCallback(Map.class) {
                    @Override
                    public void onResult(Object result) {
                        onStatusLoaded((Map<String, Integer>) result);
                    }

                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                    }

                    public void onStatusLoaded(Map<String, Integer> data) {
                        statusCounts = data;

                        statusPopup = new StatusFilterPopup(ToolGuestSelectMemberActivity.this,
                                statusCounts, mFilterMask, mFlFilterArea,
                                mIvStatusArrow, new StatusFilterPopup.OnStatusSelectListener() {
                            @Override
                            public void onStatusSelected(String status) {
                                statusFilter = status;
                                // Any status choice, including the empty string, reloads members
                                // with that status as the filter.
                                mTvStatus.setText(String.format("状态：%s", GuestUtil.getStatusText(statusFilter)));

                                loadMembers();
                            }
                        });
                        if (showNow) {
                            loadingDialog.dismiss();

                            statusPopup.show();
                        }
                    }
                });
    }

    /**
     * Resets the empty and error views and shows the spinner, then requests members for the
     * current filters. guestGroupId is 0 when no group is chosen, and status is sent as the
     * current statusFilter string.
     */
    private void loadMembers() {
        mTvGuestEmpty.setVisibility(View.GONE);

        mLlError.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        Map<String, Object> data = new HashMap<>();
        data.put("groupId", groupId);
        data.put("guestGroupId", selectedGroup == null ? 0 : selectedGroup.getId());
        // Always sent as 0 here, unlike submitSelected, which sends tableId.
        data.put("guestTableId", 0);
        data.put("status", statusFilter);

        ApiClient.request("/tool/guest/member", data,
                new ListCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
                    @Override
                    public void onFailure() {
                        mTvGuestEmpty.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                        mLlError.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(List<MiniToolGuestMember> list) {
                        mProgressBar.setVisibility(View.GONE);
                        mLlError.setVisibility(View.GONE);

                        // Cleared and refilled rather than reassigned, so the field keeps one list
                        // instance.
                        members.clear();
                        members.addAll(list);

                        wrappers.clear();
                        // wrappers is emptied first so wrapMembers fills it from scratch for this
                        // reply.
                        GuestUtil.wrapMembers(members, wrappers);
                        // Built after wrapping, because the positions refer to rows in wrappers,
                        // header rows included.
                        GuestUtil.buildIndexPositions(wrappers, indexPositions);

                        if (members.isEmpty()) {
                            // Chooses the empty message: with no group and no status filter it
                            // reads as "no guests added yet"; with any filter set it reads as "no
                            // guests match".
                            if (selectedGroup == null && TextUtils.isEmpty(statusFilter)) {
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
                        // Called in both branches, so an empty reply also clears rows left from
                        // the last load.
                        mRvGuest.getAdapter().notifyDataSetChanged();
                    }
                });
    }

    private void updateOkButton(int num) {
        mTvOK.setText(String.format("添加(%d)", num));
    }

    /**
     * Collects the picked ids in tap order. The ids and target table go in the body, while groupId
     * is passed separately as params.
     */
    private void submitSelected() {
        loadingDialog.show();

        List<Integer> operateIds = new ArrayList<>(selectedMembers.size());
        for (MiniToolGuestMember selectedMember : selectedMembers) {
            operateIds.add(selectedMember.getId());
        }

        Map<String, Object> data = new HashMap<>();
        data.put("operateIds", operateIds);
        data.put("guestTableId", tableId);

        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);

        ApiClient.submit("/tool/guest/member", data, params,
                new ApiCallback(Boolean.class) {
                    @Override
                    public void onResult(Object result) {
                        onSubmitted((Boolean) result);
                    }

                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                    }

                    public void onSubmitted(Boolean data) {
                        // On false the dialog closes and the screen stays open for another try. On
                        // true it toasts, sets the result and finishes, and the dismiss below
                        // still runs.
                        if (data) {
                            ToastUtil.show(ToolGuestSelectMemberActivity.this, "添加宾客成功");

                            Intent intent = new Intent();
                            // The cast holds because initViews creates selectedMembers as an
                            // ArrayList.
                            intent.putExtra("selected", (ArrayList<MiniToolGuestMember>) selectedMembers);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        loadingDialog.dismiss();
                    }
                });
    }

    @OnClick({R.id.iv_back, R.id.btn_reload, R.id.fl_group, R.id.ll_status, R.id.tv_ok})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_reload:
                loadMembers();
                break;
            case R.id.tv_ok:
                // Stops an empty submit; the toast asks the user to pick guests.
                if (selectedMembers.isEmpty()) {
                    ToastUtil.show(this, "请选择宾客");
                    return;
                }
                submitSelected();
                break;
            case R.id.ll_status:
                // Fetches statuses lazily on first tap, then opens the popup from the reply; later
                // taps reuse the built popup.
                if (statusCounts == null) {
                    loadStatuses(true);
                } else {
                    statusPopup.show();
                }
                break;
            case R.id.fl_group:
                // the group list starts out empty, so the popup tells whether groups were loaded
                if (groupPopup == null) {
                    loadGroups(true);
                } else {
                    groupPopup.show();
                }
                break;
        }
    }

    /**
     * Renders wrappers as two row kinds and toggles membership in selectedMembers when a guest row
     * is tapped.
     */
    private class GuestListAdapter extends RecyclerView.Adapter {
        private final int ITEM_TYPE_GUEST = 1;
        private final int ITEM_TYPE_INDEX = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return wrappers.size();
        }

        @Override
        public int getItemViewType(int position) {
            GuestWrapper wrapper = wrappers.get(position);
            // A wrapper with no guest is a header row.
            return wrapper.guest == null ? ITEM_TYPE_INDEX : ITEM_TYPE_GUEST;
        }

        /**
         * Only the two types from getItemViewType reach here; any other value would return a null
         * holder.
         */
        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            View itemView = null;
            switch (viewType) {
                case ITEM_TYPE_GUEST:
                    itemView = getLayoutInflater().inflate(R.layout.item_guest_manage_guest, parent, false);
                    holder = AdapterViewHolder.create(itemView, viewType);
                    break;
                case ITEM_TYPE_INDEX:
                    itemView = getLayoutInflater().inflate(R.layout.item_guest_main_guest_index, parent, false);
                    holder = AdapterViewHolder.create(itemView, viewType);
                    break;
            }
            return holder;
        }

        public void bindHolder(final AdapterViewHolder holder, int position) {
            GuestWrapper wrapper = wrappers.get(position);

            switch (holder.viewType) {
                case ITEM_TYPE_GUEST:
                    final MiniToolGuestMember member = wrapper.guest;

                    holder.getTextView(R.id.tv_name).setText(member.getName());
                    holder.getTextView(R.id.tv_status).setText(GuestUtil.getStatusText(member.getStatus()));
                    // Attendance is formatted with a suffix, e.g. 3 becomes "3人".
                    holder.getTextView(R.id.tv_count).setText(String.format("%s人", member.getAttendance()));
                    holder.getTextView(R.id.tv_group).setText(member.getGuestGroup().getName());
                    holder.getView(R.id.iv_mark).setVisibility(TextUtils.isEmpty(member.getRemark()) ? View.GONE : View.VISIBLE);
                    holder.getView(R.id.iv_phone).setVisibility(TextUtils.isEmpty(member.getMobile()) ? View.GONE : View.VISIBLE);
                    if (member.getGuestTable() == null) {
                        holder.getTextView(R.id.tv_table).setVisibility(View.GONE);
                    } else {
                        holder.getTextView(R.id.tv_table).setVisibility(View.VISIBLE);
                        // Formats the seat, e.g. sequence 5 and remark "A" give "5号桌 A"; rows with
                        // no table hide this text.
                        holder.getTextView(R.id.tv_table).setText(String.format("%d号桌 %s", member.getGuestTable().getSequence(), member.getGuestTable().getRemark()));
                    }
                    // Holders are recycled, so the checked state is set from selectedMembers on
                    // every bind rather than kept in the view.
                    if (selectedMembers.contains(member)) {
                        holder.getView(R.id.iv_select).setSelected(true);
                    } else {
                        holder.getView(R.id.iv_select).setSelected(false);
                    }
                    // The listener is replaced on every bind so it captures this row's member, not
                    // the one a recycled holder showed before.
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
                            // The label shows the new size, e.g. picking two guests gives "添加(2)".
                            updateOkButton(selectedMembers.size());
                        }
                    });
                    break;
                case ITEM_TYPE_INDEX:
                    // Header rows show only their index label.
                    holder.getTextView(R.id.tv_index).setText(wrapper.index);
                    break;
            }
        }
    }
}
