/*
 * Builds a form for adding one guest: a name field plus a panel of three selectors (group,
 * attendance count and status) that share one RecyclerView by swapping its adapter. Tapping a
 * selector shows its list; picking an item stores the choice and returns focus to the name field.
 * When focus leaves both the field and the panel, the name is cleared, the panel and keyboard are
 * hidden, and ViewChangeListener is told. Options are built on each attach and groups are fetched
 * over HTTP for groupId, read at that point. The add button posts the member and reports it to
 * MemberAddedListener.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.CallbackLengthFilter;
import com.selnoto.android.ui.tool.guest.ToolGuestGroupManageActivity;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.common.mini.domain.MiniToolGuestGroup;
import com.selnoto.common.mini.domain.MiniToolGuestMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolGuestAddMemberView extends FrameLayout implements View.OnFocusChangeListener {
    /**
     * These lists are passed by reference to the adapters built in initView, so they are cleared
     * and refilled in place, never replaced.
     */
    private List<AttendanceItem> attendanceItems;
    private List<MiniToolGuestGroup> groups;
    private List<StatusItem> statusItems;
    /**
     * Current choices read by submitMember. Attendance and status are set to their first option in
     * getData on every attach, while the group is null when the fetch returned nothing.
     */
    private AttendanceItem selectedAttendance;
    private MiniToolGuestGroup selectedGroup;
    private StatusItem selectedStatus;
    private MemberAddedListener listener;
    /**
     * Only one of these is set on the recycler at a time, chosen by which selector was last
     * tapped.
     */
    private RecyclerView.Adapter groupAdapter, attendanceAdapter, statusAdapter;
    @BindView(R.id.ll_group)
    LinearLayout groupLL;
    @BindView(R.id.tv_group)
    TextView groupTV;
    @BindView(R.id.ll_attendance)
    LinearLayout attendanceLL;
    @BindView(R.id.tv_attendance)
    TextView attendanceTV;
    @BindView(R.id.ll_status)
    LinearLayout statusLL;
    @BindView(R.id.tv_status)
    TextView statusTV;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.btn_add)
    Button addBtn;
    @BindView(R.id.et_name)
    EditText nameET;
    @BindView(R.id.ll_attribute)
    LinearLayout attributeLL;
    @BindView(R.id.iv_add_from_book)
    ImageView addFromBookIV;
    private InputMethodManager inputMethodManager;
    private ViewChangeListener viewChangeListener;
    /**
     * Sent as the groupId parameter both when fetching groups and when posting a member; tableId
     * is attached to the member only when above 0.
     */
    private int groupId;
    private int tableId;
    //用户操作缓存 是否已添加成员
    private SharedPreferences preferences;

    public ToolGuestAddMemberView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ToolGuestAddMemberView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ToolGuestAddMemberView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so attendance and status reset to their first option and groups
        // are fetched again.
        getData();
    }

    /**
     * @return whether the name field or the attribute panel has focus
     */
    public boolean isEditing() {
        return nameET.isFocused() || attributeLL.isFocused();
    }

    /**
     * @return if name is focused
     */
    public boolean isNameFocused() {
        return nameET.isFocused();
    }

    /**
     * If the name field's parent takes focus, onFocusChange sees neither field nor panel focused,
     * which clears the name and hides the panel and keyboard.
     */
    public void releaseFocus() {
        if (isEditing()) {
            // move focus to the parent to release it
            ((View) nameET.getParent()).requestFocus();
        }
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public void setListener(MemberAddedListener listener) {
        this.listener = listener;
    }

    /**
     * A successful reload selects the first group again, dropping any earlier choice.
     */
    public void reloadGroups() {
        getGroupData();
    }

    private void initView() {
        // inflate attaches the layout to this view, which must happen before ButterKnife.bind so
        // the bound fields can be found.
        inflate(getContext(), R.layout.tool_guest_add_member, this);
        ButterKnife.bind(this);
        attendanceItems = new ArrayList<>();
        groups = new ArrayList<>();
        statusItems = new ArrayList<>();
        attendanceAdapter = new AttendanceAdapter();
        groupAdapter = new GroupAdapter();
        statusAdapter = new StatusAdapter();
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.addItemDecoration(new RowDividerDecoration(getContext()));
        nameET.setOnFocusChangeListener(this);
        attributeLL.setOnFocusChangeListener(this);
        preferences = getContext().getSharedPreferences("user_behavior", Context.MODE_PRIVATE);
        // Going past the name field's length limit shows a toast.
        CallbackLengthFilter.addLengthLimit(nameET, new CallbackLengthFilter.InputLimitListener() {
            @Override
            public void onLimitReached() {
                CustomToast.show(getContext(), "最多输入十个字");
            }
        });
        nameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The add button shows only while the name has text; otherwise the add-from-book
                // icon takes its place.
                if (s.length() > 0) {
                    addBtn.setVisibility(VISIBLE);
                    addFromBookIV.setVisibility(GONE);
                } else {
                    addBtn.setVisibility(GONE);
                    addFromBookIV.setVisibility(VISIBLE);
                }
            }
        });
    }

    private void getData() {
        // attendance
        attendanceItems.clear();
        // Attendance options run from 1 to 10, each labelled with its number followed by 人 and
        // valued i; the first, 1, is preselected.
        for (int i = 1; i <= 10; i++) {
            attendanceItems.add(new AttendanceItem(i + "人", i));
        }
        selectAttendance(attendanceItems.get(0));
        // status
        statusItems.clear();
        // Each status pairs a shown label with the code sent to the server; the first is
        // preselected.
        StatusItem[] statuses = {new StatusItem("未通知", "notNotified"), new StatusItem("未确定", "notIdentified"),
                new StatusItem("出席", "identified"), new StatusItem("有事缺席", "engaged")};
        statusItems.addAll(Arrays.asList(statuses));
        selectStatus(statusItems.get(0));
        // group
        getGroupData();
    }

    /**
     * A successful response replaces groups and selects the first one. An empty or null list
     * clears groups and selectedGroup. The adapter is refreshed only while the
     * group list is open.
     */
    private void getGroupData() {
        // groupId is read when the request is made, so a later setGroupId takes effect only on the
        // next fetch.
        Map<String, String> map = new HashMap<>();
        map.put("groupId", String.valueOf(groupId));
        HttpClient.getInstance().get(ApiUrls.toolGuestGroupUrl, map, new ListCallback<MiniToolGuestGroup>(MiniToolGuestGroup.class) {
            @Override
            public void onSuccess(List<MiniToolGuestGroup> list) {
                groups.clear();
                if (list != null && !list.isEmpty()) {
                    groups.addAll(list);
                    selectGroup(groups.get(0));
                } else {
                    selectGroup(null);
                }
                // groupLL is selected only while the group list is showing, and then the recycler
                // holds groupAdapter.
                if (groupLL.isSelected()) {
                    recycler.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both the name field and the panel report here. The branch follows isEditing rather than
        // v or hasFocus, so focus moving between the two keeps the panel open and only leaving
        // both closes it.
        if (isEditing()) {
            // A missing group, as after an empty fetch, is fetched again each time editing starts.
            if (selectedGroup == null) {
                getGroupData();
            }
            attributeLL.setVisibility(View.VISIBLE);
            // Entering or leaving editing hides the option list and deselects all selectors, so a
            // list is shown only after a selector tap.
            recycler.setVisibility(View.GONE);
            ViewUtils.deselectRecursively(attributeLL);
            inputMethodManager.showSoftInput(nameET, 0);
            if (viewChangeListener != null) viewChangeListener.onFocusGained();
        } else {
            // Leaving editing discards the typed name.
            nameET.setText(null);
            attributeLL.setVisibility(View.GONE);
            recycler.setVisibility(View.GONE);
            ViewUtils.deselectRecursively(attributeLL);
            inputMethodManager.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
            if (viewChangeListener != null) viewChangeListener.onFocusLost();
        }
    }

    @OnClick({R.id.ll_group, R.id.ll_attendance, R.id.ll_status, R.id.btn_add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_group:
                // Focusing the panel keeps isEditing true while taking focus from the name field.
                // If focus changes, onFocusChange runs first and deselects everything, so the
                // group selector is marked after it.
                attributeLL.requestFocus();
                inputMethodManager.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
                ViewUtils.deselectRecursively(attributeLL);
                ViewUtils.selectRecursively(groupLL);
                recycler.setAdapter(groupAdapter);
                // The list becomes visible 500 ms later through a posted Runnable, after the
                // adapter is set. The attendance and status cases below follow the same steps with
                // their own selector and adapter.
                recycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recycler.setVisibility(View.VISIBLE);
                    }
                }, 500);
                break;
            case R.id.ll_attendance:
                attributeLL.requestFocus();
                inputMethodManager.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
                ViewUtils.deselectRecursively(attributeLL);
                ViewUtils.selectRecursively(attendanceLL);
                recycler.setAdapter(attendanceAdapter);
                recycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recycler.setVisibility(View.VISIBLE);
                    }
                }, 500);
                break;
            case R.id.ll_status:
                attributeLL.requestFocus();
                inputMethodManager.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
                ViewUtils.deselectRecursively(attributeLL);
                ViewUtils.selectRecursively(statusLL);
                recycler.setAdapter(statusAdapter);
                recycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recycler.setVisibility(View.VISIBLE);
                    }
                }, 500);
                break;
            case R.id.btn_add:
                // Nothing is sent unless a name is typed and a group is selected.
                if (validateInput()) {
                    submitMember();
                }
                break;
        }
    }

    /**
     * A null choice leaves an empty label; this holds for all three select methods.
     */
    private void selectAttendance(AttendanceItem attendance) {
        selectedAttendance = attendance;
        attendanceTV.setText(attendance == null ? "" : attendance.label);
    }

    private void selectGroup(MiniToolGuestGroup group) {
        selectedGroup = group;
        groupTV.setText(group == null ? "" : group.getName());
    }

    private void selectStatus(StatusItem status) {
        selectedStatus = status;
        statusTV.setText(status == null ? "" : status.label);
    }

    /**
     * Attendance and status are not checked here; getData sets both to their first option on
     * attach.
     */
    private boolean validateInput() {
        if (nameET.getText().length() == 0) {
            CustomToast.show(getContext(), "请输入名字");
            return false;
        }
        if (selectedGroup == null) {
            CustomToast.show(getContext(), "请先选择分组");
            return false;
        }
        return true;
    }

    private void submitMember() {
        MiniToolGuestMember member = new MiniToolGuestMember();
        member.setName(nameET.getText().toString());
        // selectedGroup is non-null here because validateInput checks it before submitMember is
        // called.
        member.setAttendance(selectedAttendance.value);
        member.setGuestGroupId(selectedGroup.getId());
        member.setStatus(selectedStatus.value);
        // A tableId of 0 or less is left off the member.
        if (tableId > 0) {
            member.setGuestTableId(tableId);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        HttpClient.getInstance().post(ApiUrls.toolGuestMemberUrl, member, params, new JsonCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
            @Override
            public void onSuccess(MiniToolGuestMember member) {
                // A null response is ignored: no toast, the name stays and the listener is not
                // called.
                if (member == null) return;
                CustomToast.show(ToolGuestAddMemberView.this.getContext(), "添加宾客成功");
                // Clearing the name also triggers afterTextChanged, which hides the add button and
                // shows the book icon again.
                nameET.setText("");
                if (listener != null) {
                    listener.onMemberAdded(member);
                }
                // guestMemberAdded is set to true only while guestImportFromContact is unset, and
                // the inner check skips rewriting it once set; nothing here clears it.
                if ( ! preferences.getBoolean("guestImportFromContact", false)) {
                    if ( ! preferences.getBoolean("guestMemberAdded", false)) {
                        preferences.edit().putBoolean("guestMemberAdded", true).apply();
                    }
                }
            }
        });
    }

    public interface MemberAddedListener {
        void onMemberAdded(MiniToolGuestMember member);
    }

    public void setOnViewChangeListener(ViewChangeListener listener) {
        viewChangeListener = listener;
    }

    public interface ViewChangeListener {
        void onFocusGained();

        void onFocusLost();
    }

    /**
     * label is shown in the list and on the selector; value is the count sent with the member.
     */
    private class AttendanceItem {
        String label;
        int value;

        public AttendanceItem(String label, int value) {
            this.label = label;
            this.value = value;
        }
    }

    /**
     * label is shown; value is the status code sent with the member.
     */
    private class StatusItem {
        String label;
        String value;

        public StatusItem(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Bound to attendanceItems by reference, so the refill in getData shows without a new adapter.
     */
    private class AttendanceAdapter extends BaseRecyclerAdapter<AttendanceItem> {

        public AttendanceAdapter() {
            super(ToolGuestAddMemberView.this.getContext(), attendanceItems);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_tool_guest_add_member_item_attendance;
        }

        @Override
        public void bindItem(ItemViewHolder holder, AttendanceItem item, int position) {
            holder.setText(R.id.tv_display, item.label);
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, AttendanceItem item, int position) {
            // Stores the pick and moves focus to the name field, whose focus listener then hides
            // the list and shows the keyboard.
            selectAttendance(item);
            nameET.requestFocus();
        }
    }

    /**
     * Shows the groups plus one extra row, since the count is the base count plus one. Rows whose
     * item is null use the edit layout and open group management when clicked.
     */
    private class GroupAdapter extends BaseRecyclerAdapter {
        private final int groupViewType = 0;
        private final int editViewType = 1;

        public GroupAdapter() {
            super(ToolGuestAddMemberView.this.getContext(), groups);
        }

        @Override
        public int getItemCount() {
            return super.getItemCount() + 1;
        }

        @Override
        public int getLayoutId(int viewType) {
            switch (viewType) {
                case groupViewType:
                    return R.layout.activity_tool_guest_add_member_item_group;
                case editViewType:
                    return R.layout.activity_tool_guest_add_member_item_group_edit;
                default:
                    return 0;
            }
        }

        protected int getGroupViewType(MiniToolGuestGroup item, int position) {
            // The view type depends only on whether the item is null; position is not used.
            return item != null ? groupViewType : editViewType;
        }

        @Override
        protected int getItemType(Object item, int position) {
            return getGroupViewType((MiniToolGuestGroup) item, position);
        }

        @Override
        public void bindItem(ItemViewHolder holder, Object item, int position) {
            bindGroup(holder, (MiniToolGuestGroup) item, position);
        }

        public void bindGroup(ItemViewHolder holder, MiniToolGuestGroup item, int position) {
            if (holder.position == 0) {
                holder.setText(R.id.tv_name, item.getName());
                holder.setText(R.id.tv_count, item.getMemberCount() + "人");
            }
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, Object item, int position) {
            onGroupClick(holder, (MiniToolGuestGroup)item, position);
        }

        protected void onGroupClick(ItemViewHolder holder, MiniToolGuestGroup item, int position) {
            if (item != null) {
                selectGroup(item);
                nameET.requestFocus();
            } else {
                // The management screen is started with the same groups list this adapter shows.
                ToolGuestGroupManageActivity.start(ToolGuestAddMemberView.this.getContext(), groups);
            }
        }
    }

    /**
     * Works like AttendanceAdapter, over statusItems.
     */
    private class StatusAdapter extends BaseRecyclerAdapter<StatusItem> {

        public StatusAdapter() {
            super(ToolGuestAddMemberView.this.getContext(), statusItems);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_tool_guest_add_member_item_status;
        }

        @Override
        public void bindItem(ItemViewHolder holder, StatusItem item, int position) {
            holder.setText(R.id.tv_display, item.label);
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, StatusItem item, int position) {
            selectStatus(item);
            nameET.requestFocus();
        }
    }
}
