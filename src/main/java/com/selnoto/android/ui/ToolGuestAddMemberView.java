/*
 * Builds an inline form for adding a guest: a name field plus three pickers for party size, group
 * and status, which share one RecyclerView by swapping among three adapters. Focus drives the
 * layout. When the name field or the attribute row gains focus, the row and keyboard appear. When
 * both lose it, the name is cleared and everything collapses, and each change is reported through
 * OnViewChangeListener. The size and status choices are built on attach, while groups are fetched
 * from /tool/guest/group with groupId, so setGroupId should be called before the view is attached.
 * Adding checks the name and group, posts the member, then notifies OnGuestAddedListener and
 * records a usage flag in preferences.
 */
package com.selnoto.android.ui;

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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.LoadMoreListener;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.tool.guest.ToolGuestGroupManageActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.CallbackLengthFilter;
import com.selnoto.android.component.ListCallback;
import com.selnoto.common.mini.domain.MiniToolGuestGroup;
import com.selnoto.common.mini.domain.MiniToolGuestMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolGuestAddMemberView extends FrameLayout implements View.OnFocusChangeListener {

    @BindView(R.id.et_name)
    EditText nameET;
    @BindView(R.id.ll_attribute)
    LinearLayout attributeLL;
    @BindView(R.id.ll_attendance)
    LinearLayout attendanceLL;
    @BindView(R.id.tv_attendance)
    TextView attendanceTV;
    @BindView(R.id.ll_group)
    LinearLayout groupLL;
    @BindView(R.id.tv_group)
    TextView groupTV;
    @BindView(R.id.ll_status)
    LinearLayout statusLL;
    @BindView(R.id.tv_status)
    TextView statusTV;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.btn_add)
    Button addBtn;
    @BindView(R.id.iv_add_from_book)
    ImageView addFromBookIV;

    /**
     * One adapter per picker; onClick installs the matching one into recycler, so the list shows a
     * single picker at a time.
     */
    private RecyclerView.Adapter attendanceAdapter;
    private RecyclerView.Adapter groupAdapter;
    private RecyclerView.Adapter statusAdapter;

    /**
     * These lists are handed to the adapters at construction, which is why they are cleared and
     * refilled in place; assigning a new list would leave an adapter showing the old one.
     */
    private List<AttendanceItem> attendanceItems;
    private List<MiniToolGuestGroup> groupItems;
    private List<StatusItem> statusItems;

    /**
     * Current choices, mirrored in the matching TextViews and read by submitMember; validateInput
     * checks only selectedGroup for null.
     */
    private AttendanceItem selectedAttendance;
    private MiniToolGuestGroup selectedGroup;
    private StatusItem selectedStatus;

    private OnGuestAddedListener listener;

    /**
     * tableId is sent with the new member only when positive; groupId goes as a request parameter
     * on both the group fetch and the post.
     */
    private int tableId;
    private int groupId;

    private InputMethodManager inputMethodManager;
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


    /**
     * Choices are rebuilt and groups refetched on every attach, so detaching and reattaching
     * resets attendance and status to their first entries and the group to the first one returned.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getData();
    }

    /**
     * The attribute row counts as input focus because each picker click moves focus to
     * attributeLL; this keeps the panel open while a picker is shown instead of collapsing it.
     */
    public boolean isInputFocused() {
        return nameET.isFocused() || attributeLL.isFocused();
    }

    public boolean isNameFocused() {
        return nameET.isFocused();
    }

    // 解除 input 焦点
    public void releaseFocus() {
        if (isInputFocused()) {
            View parent = (View) nameET.getParent();
            parent.requestFocus();
        }
    }

    /**
     * Read only when a request is built, so a new value takes effect on the next group fetch or
     * submit.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public void setListener(OnGuestAddedListener listener) {
        this.listener = listener;
    }

    // 手动刷新分组数据
    public void reloadGroups() {
        getGroupData();
    }

    /**
     * Shared by all three constructors; the layout must be inflated into this view and bound
     * before any field below is touched.
     */
    private void initView() {
        inflate(getContext(), R.layout.tool_guest_add_member, this);
        ButterKnife.bind(this);

        attendanceItems = new ArrayList<>();
        groupItems = new ArrayList<>();
        statusItems = new ArrayList<>();

        attendanceAdapter = new AttendanceAdapter();
        groupAdapter = new GroupAdapter();
        statusAdapter = new StatusAdapter();

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.addItemDecoration(new LoadMoreListener(getContext()));

        nameET.setOnFocusChangeListener(this);

        attributeLL.setOnFocusChangeListener(this);

        // Holds the guest-added flag that submitMember reads and sets after a successful post.
        preferences = getContext().getSharedPreferences("user_behavior", Context.MODE_PRIVATE);

        // 限制名字字数
        CallbackLengthFilter.addLengthLimit(nameET, new CallbackLengthFilter.InputLimitListener() {
            @Override
            public void onLimitReached() {
                ToastUtil.show(getContext(), "最多输入十个字");
            }
        });

        // 监听输入框文字变化，改变按钮 UI
        nameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty name swaps the import-from-contacts icon for the add button;
                // clearing the text, as a collapse or a successful submit does, brings the icon
                // back.
                if (s.length() > 0) {
                    addBtn.setVisibility(View.VISIBLE);
                    addFromBookIV.setVisibility(View.GONE);
                }
                else {
                    addBtn.setVisibility(View.GONE);
                    addFromBookIV.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Attendance options run from 1 to 10, each carrying the count sent to the server, e.g. label
     * "3人" with count 3; the first entry of each list is preselected.
     */
    private void getData() {
        attendanceItems.clear();
        for (int i=1; i<=10; i++) {
            attendanceItems.add(new AttendanceItem(i + "人", i));
        }
        setAttendance(attendanceItems.get(0));

        statusItems.clear();
        // The status codes are what gets posted with the member; the labels are only displayed.
        StatusItem[] statusItemArray = {
                new StatusItem("未通知", "notNotified"),
                new StatusItem("未确定", "notIdentified"),
                new StatusItem("出席", "identified"),
                new StatusItem("有事缺席", "engaged")
        };
        statusItems.addAll(Arrays.asList(statusItemArray));
        setStatus(statusItems.get(0));

        getGroupData();
    }

    /**
     * Failures are ignored, which leaves the earlier groups and selection in place until another
     * fetch succeeds.
     */
    private void getGroupData() {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ApiClient.get("/tool/guest/group", params, new ListCallback<MiniToolGuestGroup>(MiniToolGuestGroup.class) {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(List<MiniToolGuestGroup> list) {
                groupItems.clear();
                if (list != null && !list.isEmpty()) {
                    groupItems.addAll(list);
                    // The first group is chosen on every reload, replacing any earlier choice. An
                    // empty list clears groupItems and selectedGroup.
                    setGroup(groupItems.get(0));
                } else {
                    setGroup(null);
                }
                // The response can arrive while a picker is open; the list is refreshed only when
                // groupLL is in the selected state, and otherwise the group adapter picks up the
                // new items when it is next installed.
                if (groupLL.isSelected()) {
                    recycler.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both inputs are checked instead of hasFocus, so focus moving between the name field and
        // the attribute row keeps the panel open. Losing focus on both clears any unsubmitted
        // name, which also restores the import icon through the text watcher.
        if (isInputFocused()) {
            // A missing group, such as after an empty or failed first fetch, triggers a new fetch
            // each time the panel opens.
            if (selectedGroup == null) {
                getGroupData();
            }
            // 获得焦点

            attributeLL.setVisibility(VISIBLE);
            // The picker list stays hidden on open and only appears after a picker row is clicked.
            recycler.setVisibility(GONE);
            ViewUtils.clearSelection(attributeLL);
            // 弹出键盘
            inputMethodManager.showSoftInput(nameET, 0);

            if (viewChangeListener != null) {
                viewChangeListener.onShow();
            }
        }
        else {
            // 失去焦点

            nameET.setText(null);

            attributeLL.setVisibility(GONE);
            recycler.setVisibility(GONE);
            ViewUtils.clearSelection(attributeLL);
            // 收起键盘
            inputMethodManager.hideSoftInputFromWindow(nameET.getWindowToken(), 0);

            if (viewChangeListener != null) {
                viewChangeListener.onHide();
            }
        }
    }

    /**
     * Each picker row moves focus to attributeLL so the panel stays open while the keyboard is
     * hidden. It then marks only its own row, installs its adapter, and shows the list 500 ms
     * after the keyboard is asked to hide.
     */
    @OnClick({R.id.ll_group, R.id.btn_add, R.id.ll_attendance, R.id.ll_status})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_group:
                attributeLL.requestFocus();
                inputMethodManager.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
                ViewUtils.clearSelection(attributeLL);
                ViewUtils.select(groupLL);
                recycler.setAdapter(groupAdapter);
                recycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recycler.setVisibility(VISIBLE);
                    }
                }, 500);
                EventTracker.onEvent(getContext(), "宾客管理-添加宾客-选分类");
                break;

            case R.id.btn_add:
                // When validation fails, only a toast is shown and nothing is posted.
                if (validateInput()) {
                    submitMember();
                }
                break;

            case R.id.ll_attendance:
                attributeLL.requestFocus();
                inputMethodManager.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
                ViewUtils.clearSelection(attributeLL);
                ViewUtils.select(attendanceLL);
                recycler.setAdapter(attendanceAdapter);
                recycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recycler.setVisibility(VISIBLE);
                    }
                }, 500);
                EventTracker.onEvent(getContext(), "宾客管理-添加宾客-选人数");
                break;

            case R.id.ll_status:
                attributeLL.requestFocus();
                inputMethodManager.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
                ViewUtils.clearSelection(attributeLL);
                ViewUtils.select(statusLL);
                recycler.setAdapter(statusAdapter);
                recycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recycler.setVisibility(VISIBLE);
                    }
                }, 500);
                EventTracker.onEvent(getContext(), "宾客管理-添加宾客-选状态");
                break;

        }
    }


    /**
     * A null item shows an empty label and leaves the choice unset; setGroup(null) is how an empty
     * group list is reflected.
     */
    private void setAttendance(AttendanceItem item) {
        selectedAttendance = item;

        String value = "";
        if (item != null) {
            value = item.label;
        }
        attendanceTV.setText(value);
    }

    private void setGroup(MiniToolGuestGroup item) {
        selectedGroup = item;

        String value = "";
        if (item != null) {
            value = item.getName();
        }
        groupTV.setText(value);
    }

    private void setStatus(StatusItem item) {
        selectedStatus = item;

        String value = "";
        if (item != null) {
            value = item.label;
        }
        statusTV.setText(value);
    }


    // 名字不为空，且需已选择分组
    private boolean validateInput() {
        // The name is checked first, so when both the name and the group are missing only the name
        // toast appears.
        boolean result;
        if (nameET.getText().length() == 0) {
            ToastUtil.show(getContext(), "请输入名字");
            result = false;
        }
        else if (selectedGroup ==  null) {
            ToastUtil.show(getContext(), "请先选择分组");
            result = false;
        }
        else {
            result = true;
        }
        return result;
    }

    /**
     * All three selections are dereferenced here, so this relies on validateInput for the group
     * and on getData having run for attendance and status.
     */
    private void submitMember() {
        MiniToolGuestMember guestMember = new MiniToolGuestMember();
        guestMember.setName(nameET.getText().toString());

        guestMember.setAttendance(selectedAttendance.count);
        guestMember.setGuestGroupId(selectedGroup.getId());
        guestMember.setStatus(selectedStatus.statusCode);
        // Zero or a negative value means no table, and the member's table field is left unset.
        if (tableId > 0) {
            guestMember.setGuestTableId(tableId);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ApiClient.post("/tool/guest/member", guestMember, params, new ApiCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(MiniToolGuestMember member) {
                // A null body is routed to onFailure, which does nothing, so the typed name stays
                // for another try.
                if (member == null) {
                    onFailure();
                }
                else {
                    ToastUtil.show(getContext(), "添加宾客成功");
                    // Clearing the text keeps focus in the name field, so the panel stays open for
                    // the next guest while the button turns back into the import icon.
                    nameET.setText("");
                    if (listener != null) {
                        listener.onGuestAdded(member);
                    }

                    // 未从通讯录导入且尚未记录时，记录已添加过宾客
                    boolean isImported = preferences.getBoolean("guestImportFromContact", false);
                    boolean isMemberAdded = preferences.getBoolean("guestMemberAdded", false);
                    if (!isImported && !isMemberAdded) {
                        preferences.edit().putBoolean("guestMemberAdded", true).apply();
                    }
                }
            }
        });
    }

    /**
     * Receives the member as returned by the server after a successful post.
     */
    public interface OnGuestAddedListener {
        void onGuestAdded(MiniToolGuestMember guestMember);
    }

    private class AttendanceItem {
        String label;
        int count;

        public AttendanceItem(String label, int count) {
            this.label = label;
            this.count = count;
        }
    }

    /**
     * Lists groupItems plus one trailing edit entry; entries are told apart by null, so a real
     * group entry is never null.
     */
    private class GroupAdapter extends BaseRecyclerAdapter<MiniToolGuestGroup> {

        private final int TYPE_GROUP = 0;
        private final int TYPE_GROUP_EDIT = 1;

        public GroupAdapter() {
            super(ToolGuestAddMemberView.this.getContext(), groupItems);
        }

        @Override
        public int getItemCount() {
            // 额外添加编辑分类占位
            return super.getItemCount() + 1;
        }

        /**
         * A null item is the edit entry; every real group uses TYPE_GROUP.
         */
        @Override
        protected int getItemType(MiniToolGuestGroup item, int position) {
            if (item != null) {
                return TYPE_GROUP;
            }
            else {
                return TYPE_GROUP_EDIT;
            }
        }

        @Override
        public int getLayoutId(int viewType) {
            int resId;
            switch (viewType) {
                case TYPE_GROUP:
                    resId = R.layout.activity_tool_guest_add_member_item_group;
                    break;
                case TYPE_GROUP_EDIT:
                    resId = R.layout.activity_tool_guest_add_member_item_group_edit;
                    break;
                default:
                    resId = 0;
                    break;
            }
            return resId;
        }

        @Override
        public void bindItem(AdapterViewHolder holder, MiniToolGuestGroup item, int position) {
            switch (holder.viewType) {
                case TYPE_GROUP:
                    holder.setText(R.id.tv_name, item.getName());
                    holder.setText(R.id.tv_count, item.getMemberCount() + "人");
                    break;
                case TYPE_GROUP_EDIT:
                default:
                    break;
            }
        }

        @Override
        protected void handleItemClick(AdapterViewHolder holder, MiniToolGuestGroup item, int position) {
            // Choosing a group returns focus to the name field, which keeps input focused, hides
            // the list and reopens the keyboard. The edit entry instead opens group management
            // with the current groups.
            if (item != null) {
                setGroup(item);
                nameET.requestFocus();
            }
            else {
                // 跳转到分类管理界面
                EventTracker.onEventWithAttribute(getContext(), "宾客管理-管理分类-进入", "入口", "添加宾客栏");
                ToolGuestGroupManageActivity.start(getContext(), groupItems);
            }
        }
    }

    /**
     * Shows attendanceItems by label; a click stores the choice and returns focus to the name
     * field, which hides the list.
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
        public void bindItem(AdapterViewHolder holder, AttendanceItem item, int position) {
            holder.setText(R.id.tv_display, item.label);
        }

        @Override
        protected void handleItemClick(AdapterViewHolder holder,AttendanceItem item, int position) {
            setAttendance(item);
            nameET.requestFocus();
        }
    }

    private class StatusItem {
        String label;
        String statusCode;

        public StatusItem(String label, String statusCode) {
            this.label = label;
            this.statusCode = statusCode;
        }
    }

    /**
     * Works like AttendanceAdapter: a click stores the status, and the refocused name field hides
     * the list.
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
        public void bindItem(AdapterViewHolder holder, StatusItem item, int position) {
            holder.setText(R.id.tv_display, item.label);
        }

        @Override
        protected void handleItemClick(AdapterViewHolder holder, StatusItem item, int position) {
            setStatus(item);
            nameET.requestFocus();
        }
    }

    /**
     * Optional; notified from onFocusChange whenever the panel opens or collapses.
     */
    private OnViewChangeListener viewChangeListener;

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        this.viewChangeListener = listener;
    }

    public interface OnViewChangeListener {
        void onShow();
        void onHide();
    }
}
