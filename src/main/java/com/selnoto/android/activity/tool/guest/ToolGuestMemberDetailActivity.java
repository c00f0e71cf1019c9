/*
 * Shows one guest of a guest group and lets the user edit name, remark, phone numbers, attendance,
 * status, group and table, then save or delete the guest on the server. onCreate reads groupId and
 * memberId from the Intent built by start, and loadMember fetches the guest so bindMemberToViews
 * and showMobiles can fill the screen. Every edit goes through markDirty, which sets dirty and
 * invalidates the menu so onPrepareOptionsMenu enables and recolours the save item. Saving copies
 * the text fields and the joined phone numbers into member and sends it with a PUT. A successful
 * save or delete sets RESULT_OK and finishes. member stays null until the load succeeds, yet the
 * choosers and save read it.
 */
package com.selnoto.android.activity.tool.guest;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.GuestIndexUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.CallbackLengthFilter;
import com.selnoto.android.model.event.EventEditGuestGroup;
import com.selnoto.android.widget.dialog.GuestCountDialog;
import com.selnoto.android.widget.dialog.GuestGroupDialog;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.android.widget.dialog.ChangeStatusDialog;
import com.selnoto.common.mini.domain.MiniToolGuestGroup;
import com.selnoto.common.mini.domain.MiniToolGuestMember;
import com.selnoto.common.mini.domain.MiniToolGuestTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ToolGuestMemberDetailActivity extends BaseActivity3 {

    /**
     * Request code for ToolGuestSelectTableActivity. onActivityResult matches it to read back the
     * chosen table.
     */
    private static final int REQUEST_SELECT_TABLE = 0;
    /**
     * Caps the number of rows in mobileLL, counting the trailing blank row. addMobileField does
     * nothing once the cap is reached.
     */
    private static final int MAX_MOBILE_COUNT = 4;


    @BindView(R.id.et_name)
    EditText nameET;
    @BindView(R.id.tv_attendance)
    TextView attendanceTV;
    @BindView(R.id.et_remark)
    EditText remarkET;
    @BindView(R.id.ll_mobile)
    LinearLayout mobileLL;
    @BindView(R.id.tv_table)
    TextView tableTV;
    @BindView(R.id.tv_status)
    TextView statusTV;
    @BindView(R.id.tv_group)
    TextView groupTV;

    /**
     * 保存按钮
     */
    private MenuItem saveMenuItem;

    /**
     * 保存按钮的View,在该View上改变保存按钮的字体颜色
     */
    private ActionMenuItemView saveMenuItemView;
    /**
     * 加载提示框
     */
    private LoadingDialog loadingDialog;

    /**
     * 标志当前数据是否被改动过。true被改动过
     */
    private boolean dirty;

    /**
     * 分组的选择对话框
     */
    private GuestGroupDialog groupDialog;

    /**
     * 宾客数据
     */
    private int groupId;
    /**
     * memberId is used only as the path of the load request. Save and delete use member.getId()
     * instead.
     */
    private int memberId;
    private MiniToolGuestMember member;

    /**
     * 标记电话号码是否已加载完毕
     * 加载完毕之后，最后一个输入框有内容时会在最后添加一个空的电话号码输入框
     * 供用户添加电话号码
     */
    private boolean mobilesLoaded;

    /**
     * The caller's requestCode comes back with RESULT_OK after a successful save or delete, so the
     * caller can refresh its list.
     */
    public static void start(Activity activity, int groupId, int memberId, int requestCode) {
        Intent intent = new Intent(activity, ToolGuestMemberDetailActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("memberId", memberId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_guest_member_detail);

        setTitle("宾客明细");
        // Registered here and unregistered in onDestroy, so onGroupsUpdate receives group events
        // only while this activity exists.
        EventBus.getDefault().register(this);

        // initArgs must run before loadMember, because loadMember reads groupId and memberId.
        initArgs();
        loadMember();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_save, menu);
        // onPrepareOptionsMenu dereferences saveMenuItem, so it relies on this method having run
        // first.
        saveMenuItem = menu.findItem(R.id.menu_save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (dirty) {
            saveMenuItem.setEnabled(true);
        } else {
            saveMenuItem.setEnabled(false);
        }
        // The colour change is posted to the name field's queue so it runs after the toolbar has
        // created its action views. The found view is cached, and the lookup is retried on later
        // passes until it succeeds.
        nameET.post(new Runnable() {
            @Override
            public void run() {
                if (saveMenuItemView == null) {
                    List<ActionMenuItemView> itemViews = ViewUtils.findActionMenuItemViews(getToolbar());
                    if (!itemViews.isEmpty()) {
                        // 第一个就是保存按钮的ActionMenuItemView
                        saveMenuItemView = itemViews.get(0);
                    }
                }
                // 保存按钮颜色改变
                if (saveMenuItemView != null) {
                    // The text colour mirrors the enabled state set above: normal black when there
                    // are unsaved changes, the lighter colour otherwise.
                    if (dirty) {
                        saveMenuItemView.setTextColor(getResources().getColor(R.color.text_black));
                    } else {
                        saveMenuItemView.setTextColor(getResources().getColor(R.color.text_black_light_light));
                    }
                }
            }
        });
        // Returning true keeps the menu displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Save is handled here without calling super. Every other item id goes to the base
            // class.
            case R.id.menu_save:
                saveMember();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SELECT_TABLE:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen table arrives as the Serializable extra "table". For example,
                    // sequence 3 with remark "A" shows "3号桌 A", and a null remark shows "3号桌 "
                    // with a trailing space.
                    MiniToolGuestTable table = (MiniToolGuestTable) data.getSerializableExtra("table");
                    member.setGuestTableId(table.getId());
                    member.setGuestTable(table);
                    tableTV.setText(String.format("%d号桌 %s", table.getSequence(), table.getRemark() == null ? "" : table.getRemark()));
                    markDirty();
                }
                break;
        }
    }

    /**
     * Dispatches on the view id. Each chooser writes its choice into member, refreshes its label
     * and calls markDirty, so member must already be loaded.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                // Deletion happens only after confirmation. The cancel button has a null listener,
                // so it just closes the dialog.
                new AlertDialog.Builder(this).setMessage("确定删除此宾客？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMember();
                    }
                }).setNegativeButton("取消", null).show();
                break;
            case R.id.ll_group:
                if (member == null) {
                    break;
                }
                // The group dialog is built once and reused, and onGroupsUpdate pushes new group
                // lists into this same instance.
                if (groupDialog == null) {
                    groupDialog = new GuestGroupDialog(this, null, null, new GuestGroupDialog.OnGroupSelectedListener() {
                        @Override
                        public void onGroupSelected(MiniToolGuestGroup group) {
                            member.setGuestGroupId(group.getId());
                            member.setGuestGroup(group);
                            groupTV.setText(group.getName());
                            markDirty();
                        }
                    });
                }
                groupDialog.show();
                break;
            case R.id.ll_attendance:
                if (member == null) {
                    break;
                }
                // The guest's current attendance is passed in as the starting choice.
                new GuestCountDialog(this, 10, member.getAttendance(), new GuestCountDialog.OnCountSelectedListener() {
                    @Override
                    public void onCountSelected(int attendance) {
                        member.setAttendance(attendance);
                        attendanceTV.setText(String.format("出席人数：%d人", attendance));
                        markDirty();
                    }
                }).show();
                break;
            case R.id.ll_status:
                if (member == null) {
                    break;
                }
                new ChangeStatusDialog(this, member.getStatus(), new ChangeStatusDialog.OnStatusSelectedListener() {
                    @Override
                    public void onStatusSelected(String status) {
                        member.setStatus(status);
                        statusTV.setText(GuestIndexUtil.statusText(member.getStatus()));
                        markDirty();
                    }
                }).show();
                break;
            case R.id.ll_table:
                // groupId is passed so the table picker lists tables of the same group.
                ToolGuestSelectTableActivity.start(this, groupId, REQUEST_SELECT_TABLE);
                break;
        }
    }

    /**
     * 初始化参数
     */
    private void initArgs() {
        // Missing extras default to 0, which then goes into the request path and parameters
        // unchanged.
        groupId = getIntent().getIntExtra("groupId", 0);
        memberId = getIntent().getIntExtra("memberId", 0);
        loadingDialog = new LoadingDialog(this);
        dirty = false;

        // Shows the toast whenever CallbackLengthFilter reports that the remark has reached its limit.
        CallbackLengthFilter.addLengthLimit(remarkET, new CallbackLengthFilter.InputLimitListener() {
            @Override
            public void onLimitReached() {
                ToastUtil.show(ToolGuestMemberDetailActivity.this, "最多输入100个字");
            }
        });
    }

    /**
     * 加载宾客信息
     */
    private void loadMember() {
        showLoadingPB();
        Map<String, Object> params = new HashMap<>();
        // groupId is sent as a parameter and memberId forms the path, so memberId 42 requests
        // /tool/guest/member/42.
        params.put("groupId", groupId);
        ApiClient.get("/tool/guest/member/" + memberId, params, new ApiCallback(MiniToolGuestMember.class) {

            @Override
            public void onSuccess(Object result) {
                handleMember((MiniToolGuestMember) result);
            }

            @Override
            public void onFailure() {
                // member stays null, so the screen closes after the failure toast.
                finish();
            }

            @Override
            public void onFinish() {
                hideLoadingPB();
            }

            public void handleMember(MiniToolGuestMember member) {
                // The outer field is set before binding, because bindMemberToViews and showMobiles
                // both read it.
                ToolGuestMemberDetailActivity.this.member = member;
                bindMemberToViews();
                showMobiles();
                hideLoadingPB();
            }
        });
    }

    /**
     * 将宾客信息绑定到控件上
     */
    private void bindMemberToViews() {
        // 姓名
        nameET.setText(member.getName());
        // The filter is set after setText, so it limits later edits to 10 characters but does not
        // cut the loaded name.
        nameET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // 出席人数
        attendanceTV.setText(String.format("出席人数：%d人", member.getAttendance()));
        // 备注
        remarkET.setText(member.getRemark());
        // 宴会桌
        MiniToolGuestTable guestTable = member.getGuestTable();
        // A guest without a table shows "未安排". Otherwise the label uses the same
        // sequence-plus-remark format as onActivityResult.
        if (guestTable == null) {
            tableTV.setText("未安排");
        } else {
            tableTV.setText(String.format("%d号桌 %s", guestTable.getSequence(), guestTable.getRemark() == null ? "" : guestTable.getRemark()));
        }
        // 状态
        statusTV.setText(GuestIndexUtil.statusText(member.getStatus()));
        // 分组
        MiniToolGuestGroup guestGroup = member.getGuestGroup();
        // A guest without a group shows "未分类".
        if (guestGroup == null) {
            groupTV.setText("未分类");
        } else {
            groupTV.setText(guestGroup.getName());
        }

        // 为几个关键View设置观察，当发生变化时标记数据已改动
        nameET.addTextChangedListener(new DirtyTextWatcher());
        // The watchers are added only after the texts are filled, so loading the guest does not
        // mark the data dirty.
        remarkET.addTextChangedListener(new DirtyTextWatcher());
    }

    /**
     * 保存宾客信息
     */
    private void saveMember() {
        // The dialog shown here is dismissed in onFinish, whether the request succeeds or fails.
        loadingDialog.show();
        // 设置姓名
        member.setName(nameET.getText().toString());
        // 设置备注
        member.setRemark(remarkET.getText().toString());
        // 设置手机号
        member.setMobile(collectMobiles());

        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        // Sends the whole member object as the body to the member's own id, with groupId as a
        // parameter.
        ApiClient.put("/tool/guest/member/" + member.getId(), member, params, new ApiCallback(MiniToolGuestMember.class) {

            @Override
            public void onSuccess(Object result) {
                handleMember((MiniToolGuestMember) result);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }

            public void handleMember(MiniToolGuestMember result) {
                // 存储成功将传回来的对象替换到当前对象中去
                if (result != null) {
                    member = result;
                }
                // Clears the dirty state and refreshes the menu, then returns RESULT_OK to the
                // caller and finishes.
                dirty = false;
                supportInvalidateOptionsMenu();
                loadingDialog.dismiss();
                ToastUtil.show(ToolGuestMemberDetailActivity.this, "修改宾客成功");

                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * 删除宾客
     */
    private void deleteMember() {
        loadingDialog.show();

        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        // Sends a DELETE with no body, and the response is parsed as a Boolean.
        ApiClient.delete("/tool/guest/member/" + member.getId(), null, params, new ApiCallback(Boolean.class) {
            @Override
            public void onSuccess(Object result) {
                handleResult((Boolean) result);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }

            public void handleResult(Boolean result) {
                // On true the activity dismisses the dialog and finishes with RESULT_OK. On false it
                // shows a toast, calls onFinish to dismiss the dialog, and stays open.
                if (result) {
                    ToastUtil.show(ToolGuestMemberDetailActivity.this, "删除宾客成功");
                    loadingDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.show(ToolGuestMemberDetailActivity.this, "删除宾客失败");
                    onFinish();
                }
            }
        });
    }

    /**
     * 加载电话号码
     */
    private void showMobiles() {
        // Clears mobileLL first so that calling this again does not duplicate rows.
        mobileLL.removeAllViews();
        if (member.getMobile() != null) {
            String mobile = member.getMobile();
            // Numbers are stored joined by "/", and empty segments are skipped. For example,
            // "111//222" gives two filled rows and then one blank row.
            String[] mobiles = mobile.split("/");
            for (String storedMobile : mobiles) {
                if (!TextUtils.isEmpty(storedMobile)) {
                    addMobileField(storedMobile);
                }
            }
        }
        // Set only after the stored numbers are added. Their setText calls fire afterTextChanged
        // while isLast is still false, so no extra blank rows appear; the trailing blank row is
        // then added explicitly if there is room.
        mobilesLoaded = true;
        if (mobileLL.getChildCount() < MAX_MOBILE_COUNT) {
            addMobileField(null);
        }
    }

    /**
     * 添加一个电话号码输入框
     */
    private void addMobileField(String mobile) {
        // At the cap the call does nothing. With four stored numbers, therefore, no blank row is
        // shown.
        if (mobileLL.getChildCount() < MAX_MOBILE_COUNT) {
            LayoutInflater inflater = getLayoutInflater();
            // Inflated against mobileLL for its layout params but not attached, so the row is
            // added explicitly on the next line.
            final View mobileLayout = inflater.inflate(R.layout.activity_tool_guest_member_detail_mobile, mobileLL, false);
            final EditText mobileET = (EditText) mobileLayout.findViewById(R.id.et_mobile);
            final ImageView callIV = (ImageView) mobileLayout.findViewById(R.id.iv_call);
            final ImageView deleteIV = (ImageView) mobileLayout.findViewById(R.id.iv_delete);
            mobileLL.addView(mobileLayout);

            // 为每一个电话号码设置改变监听，当电话号码每次改动后，
            // 都要对当前电话号码输入框以及所有的电话号码输入框进行检测，是否符合规则
            mobileET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    boolean isEmpty = s.length() == 0;
                    // A row counts as last only after loading has finished and only if it is the
                    // final child of mobileLL.
                    boolean isLast = mobilesLoaded && mobileLL.indexOfChild(mobileLayout) == mobileLL.getChildCount() - 1;
                    // 新添加的表单不是空且是最后一个，则添加新的表单
                    if (!isEmpty && isLast) {
                        // Typing into the trailing blank row appends a new blank row, so this row
                        // is no longer last. At the cap no row is added, yet the row still stops
                        // counting as last.
                        addMobileField(null);
                        isLast = false;
                    }
                    // 拨号按钮根据是否有值，判断是否显示
                    callIV.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
                    // 删除按钮根据是否是最后一个表单来判断是否显示
                    deleteIV.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
                    // 如果当前表单是空的且是最后一个，则标记为null占位符
                    mobileLayout.setTag(isEmpty && isLast ? "null" : null);
                }
            });
            mobileET.setText(mobile);
            // The 11-character filter is set after setText, so it limits edits but not the loaded
            // number.
            mobileET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            // 为电话号码输入框设置改变监听，当电话号码改动后，
            // 标记当前信息已被改动
            mobileET.addTextChangedListener(new DirtyTextWatcher());

            // 拨号按钮：调起拨号界面
            callIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the dialer with the number filled in. The resolveActivity check avoids
                    // ActivityNotFoundException on devices without a dialer.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileET.getText()));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            });

            // 删除按钮事件：移除该电话号码输入表单
            deleteIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeMobileField(mobileLayout);
                    // Does the same as markDirty, in place.
                    if (!dirty) {
                        dirty = true;
                        supportInvalidateOptionsMenu();
                    }
                }
            });
        }
    }

    /**
     * 移除电话输入框
     */
    private void removeMobileField(View mobileView) {
        // The parent check makes a repeated removal of an already removed row a no-op.
        if (mobileView != null && mobileView.getParent() == mobileLL) {
            mobileLL.removeView(mobileView);
            // Keeps one blank row available. With four filled rows there is no blank row (the cap
            // blocked it), so deleting one leaves three with no "null" tag, and a blank row is
            // added.
            if (mobileLL.findViewWithTag("null") == null) {
                addMobileField(null);
            }
        }
    }

    /**
     * 收集所有输入框的手机号，用"/"连接
     */
    private String collectMobiles() {
        // Rows are joined in on-screen order, blank rows included. For example, rows "111", "222"
        // and a blank give "111/222/" once the final "/" is trimmed. The empty segment is skipped
        // again by showMobiles.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mobileLL.getChildCount(); i++) {
            View v = mobileLL.getChildAt(i).findViewById(R.id.et_mobile);
            if (v != null && v instanceof EditText) {
                builder.append(((EditText) v).getText()).append("/");
            }
        }
        // This removes only the final separator. With no rows the result is "".
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * 标记数据已经被改动，更新保存菜单项的颜色
     */
    private void markDirty() {
        // The menu is invalidated only on the first change, not on every keystroke.
        if (!dirty) {
            dirty = true;
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * 收到通知组更新时
     */
    @Subscribe
    public void onGroupsUpdate(EventEditGuestGroup event) {
        // 通知分组选择对话框更新分组信息
        if (groupDialog != null) {
            groupDialog.setGroups(event.groups);
        }
    }

    /**
     * Marks the data dirty after any text change. It is shared by the name, remark and phone
     * fields, and only afterTextChanged does anything.
     */
    private class DirtyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            markDirty();
        }
    }


}
