/*
 * Shows one guest of a guest group, lets the user edit the guest's details and then save or delete
 * the guest on the server. onCreate reads the group and member ids from the intent and loads the
 * member. bindMember and showMobiles then fill the form, and the text watchers are attached only
 * after the loaded values are in place. Every edit path goes through markDirty or
 * DirtyTextWatcher, which set the dirty flag and refresh the menu so that the save item is enabled
 * and recoloured. Phone numbers are edited as a column of at most four rows and are joined with
 * "/" when the member is saved.
 */
package com.selnoto.android.ui.tool.guest;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.api.result.GuestGroupListEvent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.CallbackLengthFilter;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.GuestIndexUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.dialog.ChangeStatusDialog;
import com.selnoto.android.widget.dialog.GuestCountDialog;
import com.selnoto.android.widget.dialog.GuestGroupDialog;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniToolGuestGroup;
import com.selnoto.common.mini.domain.MiniToolGuestMember;
import com.selnoto.common.mini.domain.MiniToolGuestTable;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolGuestMemberDetailActivity extends ToolbarActivity {

    /**
     * Request code for the table picker. onActivityResult compares against it to find the picker's
     * result.
     */
    private static final int REQUEST_SELECT_TABLE = 0;
    /**
     * Upper limit on phone rows, including the trailing empty row. addMobileRow enforces it.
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

    //Params
    private int memberId;
    /**
     * Read from the intent and sent as the groupId parameter with every request. It is also passed
     * to the table picker.
     */
    private int groupId;

    /**
     * Stays null until loadMember succeeds. The dialog-opening branches in onClick check for null
     * and do nothing while it is null.
     */
    private MiniToolGuestMember member;
    private LoadingDialog loadingDialog;
    private MenuItem saveMenuItem;
    /**
     * True once anything has been edited since loading or since the last successful save.
     * onPrepareOptionsMenu reads it to enable and recolour the save item.
     */
    private boolean dirty;
    /**
     * Built on the first tap of the group row and reused afterwards, so onGroupsUpdate can only
     * push groups into a dialog that already exists.
     */
    private GuestGroupDialog groupDialog;
    /**
     * Cached the first time it is found, so the toolbar's views are searched only until the lookup
     * succeeds.
     */
    private ActionMenuItemView saveMenuItemView;
    /**
     * Stays false while showMobiles adds the loaded numbers, so those rows are not treated as the
     * trailing row and do not spawn extra empty rows as they are filled.
     */
    private boolean mobileInitialized;

    /**
     * The caller's onActivityResult receives RESULT_OK after a successful save or delete, which
     * tells it to reload its list.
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
        // Registered here and unregistered in onDestroy, so onGroupsUpdate receives group list
        // events only while the screen exists.
        EventBus.getDefault().register(this);
        initViews();
        // initViews has to run first, because loadMember uses the ids it reads from the intent.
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
        saveMenuItem = menu.findItem(R.id.menu_save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The save item is enabled only when there are unsaved edits. markDirty and a successful
        // save call supportInvalidateOptionsMenu, which runs this method again.
        if (dirty) {
            saveMenuItem.setEnabled(true);
        } else {
            saveMenuItem.setEnabled(false);
        }
        // The colour change is posted so that it runs after the current menu pass, when the
        // toolbar has its action views. The first ActionMenuItemView found is taken to be the save
        // item.
        nameET.post(new Runnable() {
            @Override
            public void run() {
                if (saveMenuItemView == null) {
                    List<ActionMenuItemView> actionMenuItems = ViewUtils.getActionMenuItems(getToolbar());
                    if (!actionMenuItems.isEmpty()) {
                        saveMenuItemView = actionMenuItems.get(0);
                    }
                }
                if (saveMenuItemView != null) {
                    if (dirty) {
                        saveMenuItemView.setTextColor(getResources().getColor(R.color.text_black));
                    } else {
                        saveMenuItemView.setTextColor(getResources().getColor(R.color.text_black_light_light));
                    }
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // The menu item's enabled state is set in onPrepareOptionsMenu from dirty.
            saveMember();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_TABLE && resultCode == RESULT_OK) {
            // The picker returns the chosen table as a serializable "table" extra. Both the id and
            // the object are set on the member so that the save request and the display agree.
            MiniToolGuestTable selectedTable = (MiniToolGuestTable) data.getSerializableExtra("table");
            member.setGuestTableId(selectedTable.getId());
            member.setGuestTable(selectedTable);
            // A null remark is replaced by an empty string because %s would otherwise print the
            // text "null".
            tableTV.setText(String.format("%d号桌 %s", selectedTable.getSequence(), selectedTable.getRemark() == null ? "" : selectedTable.getRemark()));
            markDirty();
        }
    }

    /**
     * Each branch handles one row of the form by its view id. The attendance, group and status
     * edits change the in-memory member at once and mark the form dirty. Nothing is sent to the
     * server until saveMember runs.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_attendance:
                if (member == null) {
                    break;
                }
                new GuestCountDialog(this, 10, member.getAttendance(), new GuestCountDialog.OnCountSelectedListener() {
                    @Override
                    public void onCountSelected(int count) {
                        member.setAttendance(count);
                        attendanceTV.setText(String.format("出席人数：%d人", count));
                        markDirty();
                    }
                }).show();
                break;
            case R.id.ll_table:
                // The pick comes back through onActivityResult with REQUEST_SELECT_TABLE.
                ToolGuestSelectTableActivity.start(this, groupId, REQUEST_SELECT_TABLE);
                break;
            case R.id.ll_group:
                if (member == null) {
                    break;
                }
                if (groupDialog == null) {
                    // The listener updates both the group id and the group object on member, in
                    // the same way as the table result does.
                    groupDialog = new GuestGroupDialog(this, null, null,
                            new GuestGroupDialog.OnGroupSelectedListener() {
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
            case R.id.btn_delete:
                // deleteMember runs only after the positive button is confirmed, and the negative
                // button just closes the dialog.
                new AlertDialog.Builder(this)
                        .setMessage("确定删除此宾客？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteMember();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
        }
    }

    @Subscribe
    public void onGroupsUpdate(GuestGroupListEvent event) {
        // If this event comes before the group row has been tapped, groupDialog is still null
        // here, and it loads the groups itself when built.
        if (groupDialog != null) {
            groupDialog.setGroups(event.guestGroups);
        }
    }

    private void initViews() {
        // A missing extra defaults to 0.
        groupId = getIntent().getIntExtra("groupId", 0);
        memberId = getIntent().getIntExtra("memberId", 0);
        loadingDialog = new LoadingDialog(this);
        dirty = false;
        // A listener is attached that shows a toast when the remark field reaches its length
        // limit.
        CallbackLengthFilter.addLengthLimit(remarkET, new CallbackLengthFilter.InputLimitListener() {
            @Override
            public void onLimitReached() {
                CustomToast.show(ToolGuestMemberDetailActivity.this, "最多输入100个字");
            }
        });
    }

    private void loadMember() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(groupId));
        // The member id fills the URL template and groupId goes as a query parameter. On failure
        // member stays null, so the spinner is hidden and the screen closes.
        HttpClient.getInstance().get(String.format(ApiUrls.toolGuestMemberByIdUrl, memberId), params, new JsonCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                hideProgress();
                CustomToast.show(ToolGuestMemberDetailActivity.this, "加载宾客失败");
                finish();
            }

            @Override
            public void onSuccess(MiniToolGuestMember miniToolGuestMember) {
                member = miniToolGuestMember;
                // bindMember fills the form before showMobiles builds the phone rows, and the
                // spinner is hidden only after both have run.
                bindMember();
                showMobiles();
                hideProgress();
            }
        });
    }

    private void bindMember() {
        nameET.setText(member.getName());
        // The name field accepts at most 10 characters.
        nameET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        attendanceTV.setText(String.format("出席人数：%d人", member.getAttendance()));
        remarkET.setText(member.getRemark());
        MiniToolGuestTable guestTable = member.getGuestTable();
        if (guestTable == null) {
            tableTV.setText("未安排");
        } else {
            tableTV.setText(String.format("%d号桌 %s", guestTable.getSequence(), guestTable.getRemark() == null ? "" : guestTable.getRemark()));
        }
        statusTV.setText(GuestIndexUtil.statusText(member.getStatus()));
        MiniToolGuestGroup guestGroup = member.getGuestGroup();
        if (guestGroup == null) {
            groupTV.setText("未分类");
        } else {
            groupTV.setText(guestGroup.getName());
        }
        // The watchers are added after setText, so filling the form with loaded values does not
        // mark it dirty.
        nameET.addTextChangedListener(new DirtyTextWatcher());
        remarkET.addTextChangedListener(new DirtyTextWatcher());
    }

    /**
     * Collects the current field values into member, then PUTs the whole object to the member's
     * URL with groupId as a parameter. On failure only the dialog is dismissed, so the edits and
     * the dirty flag stay.
     */
    private void saveMember() {
        loadingDialog.show();
        member.setName(nameET.getText().toString());
        member.setRemark(remarkET.getText().toString());
        member.setMobile(collectMobiles());
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        HttpClient.getInstance().put(String.format(ApiUrls.toolGuestMemberByIdUrl, member.getId()), member, params, new JsonCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(MiniToolGuestMember resultMember) {
                // If the server returns no body, the locally edited member is kept.
                if (resultMember != null) {
                    member = resultMember;
                }
                dirty = false;
                supportInvalidateOptionsMenu();
                loadingDialog.dismiss();
                CustomToast.show(ToolGuestMemberDetailActivity.this, "修改宾客成功");
                // RESULT_OK tells the caller that the guest changed, and the screen closes right
                // after.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void deleteMember() {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        // The member id goes into the URL, the request has no body, and groupId is sent as a
        // parameter. A false result keeps the screen open and shows a failure toast.
        HttpClient.getInstance().delete(String.format(ApiUrls.toolGuestMemberByIdUrl, member.getId()), null, params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Boolean success) {
                loadingDialog.dismiss();
                if (success) {
                    CustomToast.show(ToolGuestMemberDetailActivity.this, "删除宾客成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    CustomToast.show(ToolGuestMemberDetailActivity.this, "删除宾客失败");
                }
            }
        });
    }

    /**
     * Splits the stored string on "/" and adds one row per non-empty piece, then adds one empty
     * trailing row if there is room. For example, "a/b" gives rows a, b and an empty row, and
     * "a/b/c/d" gives four rows with no empty row.
     */
    private void showMobiles() {
        mobileLL.removeAllViews();
        if(member.getMobile() != null) {
            for (String number : member.getMobile().split("/")) {
                if (!TextUtils.isEmpty(number)) {
                    addMobileRow(number);
                }
            }
        }
        // The flag is set only after the loaded rows exist, so the empty row added next counts as
        // the trailing row.
        mobileInitialized = true;
        if (mobileLL.getChildCount() < MAX_MOBILE_COUNT) {
            addMobileRow(null);
        }
    }

    private void addMobileRow(final String number) {
        // Silently does nothing once four rows exist. Callers rely on this instead of checking the
        // count themselves.
        if (mobileLL.getChildCount() >= MAX_MOBILE_COUNT) {
            return;
        }
        // The row is inflated with mobileLL as its parent for layout parameters but is not
        // attached yet. addView then appends it as the last child.
        final View row = getLayoutInflater().inflate(R.layout.activity_tool_guest_member_detail_mobile, mobileLL, false);
        final EditText mobileET = (EditText) row.findViewById(R.id.et_mobile);
        final ImageView callIV = (ImageView) row.findViewById(R.id.iv_call);
        final ImageView deleteIV = (ImageView) row.findViewById(R.id.iv_delete);
        mobileLL.addView(row);
        mobileET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps the row's icons and its placeholder tag in step with its text. The call icon
            // shows when there is text. The delete icon hides only on the trailing row, and the
            // "null" tag marks the empty trailing row.
            @Override
            public void afterTextChanged(Editable editable) {
                boolean isEmpty = editable.length() == 0;
                // While the loaded rows are being filled, mobileInitialized is false, so no row
                // counts as the last one.
                boolean isLast = mobileInitialized && mobileLL.indexOfChild(row) == mobileLL.getChildCount() - 1;
                // typing into the trailing empty row appends a new empty row
                if (!isEmpty && isLast) {
                    // When four rows already exist, this adds nothing, but isLast is still cleared
                    // so that the filled fourth row shows its delete icon.
                    addMobileRow(null);
                    isLast = false;
                }
                callIV.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
                deleteIV.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
                // removeMobileRow looks for this tag to tell whether an empty trailing row still
                // exists.
                row.setTag(isEmpty && isLast ? "null" : null);
            }
        });
        // setText runs the row watcher above. For a null number, on a row added after loading,
        // this tags the new row as the empty trailing one.
        mobileET.setText(number);
        mobileET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        // The dirty watcher is added after the initial setText, so a loaded number does not mark
        // the form dirty.
        mobileET.addTextChangedListener(new DirtyTextWatcher());
        callIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileET.getText()));
                // The dialer is started only if some activity can handle ACTION_DIAL.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        deleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMobileRow(row);
                // Removing a row changes no text, so the form is marked dirty here directly.
                if (!dirty) {
                    dirty = true;
                    supportInvalidateOptionsMenu();
                }
            }
        });
    }

    private void removeMobileRow(View row) {
        // The parent check makes a second removal of the same row do nothing.
        if (row != null && row.getParent() == mobileLL) {
            mobileLL.removeView(row);
            View mobileET = mobileLL.findViewWithTag("null");
            // If the removed row was the only empty trailing row, a new one is added. For example,
            // deleting one of four filled rows leaves three, so an empty row is appended.
            if (mobileET == null) {
                addMobileRow(null);
            }
        }
    }

    /**
     * Joins the text of each row's EditText with "/" and then drops the final separator. An empty
     * trailing row still adds a segment: rows a and empty give "a//", which becomes "a/".
     * showMobiles skips such empty pieces when the string is read back.
     */
    private String collectMobiles() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mobileLL.getChildCount(); i++) {
            View view = mobileLL.getChildAt(i);
            View mobileEdit = view.findViewById(R.id.et_mobile);
            if (mobileEdit == null || !(mobileEdit instanceof EditText)) {
                continue;
            }
            builder.append(((EditText) mobileEdit).getText());
            builder.append("/");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Used on the name, remark and phone fields. Any text change after the watcher is attached
     * marks the form dirty.
     */
    private class DirtyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(!dirty) {
                dirty = true;
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Invalidates the menu only on the first change, so repeated edits don't rebuild it again and
     * again.
     */
    private void markDirty() {
        if (!dirty) {
            dirty = true;
            supportInvalidateOptionsMenu();
        }
    }
}
