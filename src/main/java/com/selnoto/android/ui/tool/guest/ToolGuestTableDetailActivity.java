/*
 * Shows one guest table and lets the user edit it. The user can change its capacity through a
 * dialog and edit its remark. Guests can be added from contacts, from existing members, or through
 * the inline add view, and can be removed one by one; the whole table can also be deleted.
 * onCreate runs init and then loadTable; the server reply becomes the table field, and
 * refreshViews and refreshMemberList draw it. Every local or server change calls markChanged, so
 * finish returns RESULT_OK and the caller knows to reload. Guest rows in memberLL are tagged with
 * the member id, and both adding and removing rows look up that tag.
 */
package com.selnoto.android.ui.tool.guest;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.CallbackLengthFilter;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.ToolGuestAddMemberView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.widget.popup.GuideTipPopup;
import com.selnoto.common.mini.domain.MiniToolGuestMember;
import com.selnoto.common.mini.domain.MiniToolGuestTable;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolGuestTableDetailActivity extends ToolbarActivity {

    /**
     * Request codes that let onActivityResult tell apart the three child screens this one
     * launches.
     */
    private static final int REQUEST_ADD_FROM_CONTACTS = 0;
    private static final int REQUEST_SELECT_MEMBER = 1;
    private static final int REQUEST_MEMBER_DETAIL = 2;

    @BindView(R.id.sv_content)
    ScrollView contentSV;
    @BindView(R.id.tv_name)
    TextView nameTV;
    @BindView(R.id.tv_capacity)
    TextView capacityTV;
    @BindView(R.id.pb_capacity)
    ProgressBar capacityPB;
    @BindView(R.id.ll_member)
    LinearLayout memberLL;
    @BindView(R.id.et_remark)
    EditText remarkET;
    @BindView(R.id.fl_remark_edit)
    FrameLayout remarkEditFL;
    @BindView(R.id.view_add_member)
    ToolGuestAddMemberView addMemberView;

    private int groupId;
    private int tableId;
    /**
     * Set only by a successful loadTable; before that it is null, which is why the delete menu
     * checks it.
     */
    private MiniToolGuestTable table;
    private Dialog capacityDialog;
    private EditText capacityET;

    /**
     * Set by markChanged and never cleared; finish reads it to decide whether to report RESULT_OK.
     */
    private boolean dataChanged;

    private InputMethodManager inputMethodManager;

    private LoadingDialog loadingDialog;
    private SharedPreferences userBehaviorPrefs;

    public static void start(Activity activity, int tableId, int groupId, int requestCode) {
        Intent intent = new Intent(activity, ToolGuestTableDetailActivity.class);
        intent.putExtra("tableId", tableId);
        intent.putExtra("groupId", groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_guest_table_detail);
        setTitle("桌子明细");

        init();
        loadTable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the inline add view is still mid-edit when the screen comes back to the front, its
        // group list is reloaded so it reflects the current groups.
        if (addMemberView.isEditing()) {
            addMemberView.reloadGroups();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.guest_table, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            // Delete is only offered once the table has loaded; the menu click is consumed either
            // way.
            if (table != null) {
                new AlertDialog.Builder(this)
                        .setTitle("确定删除此桌子？")
                        .setMessage("宾客将恢复至未安排状态")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteTable();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADD_FROM_CONTACTS:
                if (resultCode == RESULT_OK) {
                    // The contacts screen returns its members under "memberList", while the member
                    // picker below uses "selected".
                    List<MiniToolGuestMember> members = (List<MiniToolGuestMember>) data.getSerializableExtra("memberList");
                    if (members != null) {
                        markChanged();
                        // 加入到列表显示
                        for (MiniToolGuestMember guestMember : members) {
                            addMemberItem(guestMember);
                        }
                        // The new members are appended locally instead of reloading from the
                        // server, so the list is created here if it is still null before addAll.
                        if (table.getGuestMembers() == null) {
                            table.setGuestMembers(new ArrayList<MiniToolGuestMember>());
                        }
                        table.getGuestMembers().addAll(members);
                        refreshViews();
                    }
                }
                break;
            case REQUEST_SELECT_MEMBER:
                if (resultCode == RESULT_OK) {
                    List<MiniToolGuestMember> members = (List<MiniToolGuestMember>) data.getSerializableExtra("selected");
                    if (members != null) {
                        markChanged();
                        // 加入到列表显示
                        for (MiniToolGuestMember guestMember : members) {
                            addMemberItem(guestMember);
                        }
                        if (table.getGuestMembers() == null) {
                            table.setGuestMembers(new ArrayList<MiniToolGuestMember>());
                        }
                        table.getGuestMembers().addAll(members);
                        refreshViews();
                    }
                }
                break;
            case REQUEST_MEMBER_DETAIL:
                if (resultCode == RESULT_OK) {
                    // A member detail screen can change any field of a guest, so the whole table
                    // is reloaded, using the modal dialog instead of the full-screen loading view.
                    markChanged();
                    // 刷新一次表格
                    loadTable(true);
                }
                break;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the inline add view is editing, a touch outside it only ends the edit and is
        // consumed, so it does not also act on the view underneath.
        if (addMemberView.isEditing() && !ViewUtils.isTouchInView(ev, addMemberView)) {
            addMemberView.releaseFocus();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_from_book:
                ToolGuestAddMemberFromContactsActivity.startForTable(this, groupId, tableId, REQUEST_ADD_FROM_CONTACTS);
                break;
            case R.id.tv_add_from_member:
                ToolGuestSelectMemberActivity.start(this, tableId, REQUEST_SELECT_MEMBER);
                break;
            case R.id.tv_capacity:
                if (table == null) {
                    break;
                }
                // Prefills the current capacity with the cursor at the end. Showing the soft input
                // is posted so it runs after capacityDialog.show() below has put the field on
                // screen.
                capacityET.setText(table.getCapacity() + "");
                capacityET.setSelection(capacityET.getText().length());
                capacityET.post(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(capacityET, 0);
                    }
                });
                capacityDialog.show();
                break;
            case R.id.tv_remark_ok:
                if (table == null) {
                    break;
                }
                // 更新备注
                updateRemark(remarkET.getText().toString());
                break;
            case R.id.tv_remark_cancel:
                if (table == null) {
                    break;
                }
                // Cancelling restores the saved remark, hides the keyboard and moves focus to the
                // parent, which makes the focus listener close the edit layer.
                remarkET.setText(table.getRemark());
                inputMethodManager.hideSoftInputFromWindow(remarkET.getWindowToken(), 0);
                ((View) remarkET.getParent()).requestFocus();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first ends an inline edit, and only a second press leaves the screen.
        if (addMemberView.isEditing()) {
            addMemberView.releaseFocus();
        } else {
            super.onBackPressed();
        }
    }

    private void init() {
        // Holds the one-time flags that decide whether the add-guest guide popup is shown in
        // refreshViews.
        userBehaviorPrefs = getSharedPreferences("user_behavior", MODE_PRIVATE);
        loadingDialog = new LoadingDialog(this);
        tableId = getIntent().getIntExtra("tableId", 0);
        groupId = getIntent().getIntExtra("groupId", 0);

        // 初始化更改容量对话框
        View layout = getLayoutInflater().inflate(R.layout.activity_tool_guest_table_detail_capacity, null);
        capacityET = (EditText) layout.findViewById(R.id.et_capacity);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Built once and reused on every capacity tap; onClick refills capacityET before each
        // show.
        capacityDialog = new AlertDialog.Builder(this, R.style.AlertDialog)
                .setTitle("设置桌子人数")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int capacity;
                        try {
                            // Example: "12" calls updateCapacity(12), while an empty field or
                            // "abc" throws NumberFormatException and the dialog closes without any
                            // request.
                            capacity = Integer.valueOf(capacityET.getText().toString());
                        } catch (NumberFormatException e) {
                            // 输入为空或不是有效数字时不更新
                            dialog.dismiss();
                            return;
                        }
                        updateCapacity(capacity);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .create();

        // 设置备注栏焦点变化监听器
        remarkET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 显示编辑层
                    remarkEditFL.setVisibility(View.VISIBLE);
                    addMemberView.setVisibility(View.GONE);
                } else {
                    // 隐藏编辑层
                    remarkEditFL.setVisibility(View.GONE);
                    addMemberView.setVisibility(View.VISIBLE);
                }
            }
        });

        // 添加键盘弹出监听器
        ViewUtils.setKeyboardListener(this, new ViewUtils.KeyboardListener() {

            @Override
            public void onVisibilityChanged(boolean keyboardShown) {
                // Applies the same swap when the keyboard opens or closes while the remark keeps
                // focus, since that does not trigger the focus listener.
                if (remarkET.isFocused()) {
                    if (keyboardShown) {
                        // 显示编辑层
                        remarkEditFL.setVisibility(View.VISIBLE);
                        addMemberView.setVisibility(View.GONE);
                    } else {
                        // 隐藏编辑层
                        remarkEditFL.setVisibility(View.GONE);
                        addMemberView.setVisibility(View.VISIBLE);
                    }
                }
                // Hiding the keyboard while the inline name field is focused ends the inline edit.
                if (addMemberView.isNameFocused() && !keyboardShown) {
                    addMemberView.releaseFocus();
                }
            }
        });

        // 初始化添加宾客视图
        addMemberView.setGroupId(groupId);
        addMemberView.setTableId(tableId);
        addMemberView.setListener(new ToolGuestAddMemberView.MemberAddedListener() {
            @Override
            public void onMemberAdded(MiniToolGuestMember guestMember) {
                if (table == null) {
                    return;
                }
                // Inline-added members get a row here and are put into table.getGuestMembers(),
                // so the count counts them and removeMember takes them off the table on the
                // server. The scroll is delayed 300 ms and then moves to the bottom of the content
                // so the new row is visible.
                markChanged();
                addMemberItem(guestMember);
                table.getGuestMembers().add(guestMember);
                refreshViews();
                contentSV.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentSV.smoothScrollTo(0, contentSV.getChildAt(0).getBottom());
                    }
                }, 300);
            }
        });
        addMemberView.setOnViewChangeListener(new ToolGuestAddMemberView.ViewChangeListener() {
            @Override
            public void onFocusGained() {
            }

            @Override
            public void onFocusLost() {
            }
        });

        // 给备注栏设置8个字的输入限制
        CallbackLengthFilter.addLengthLimit(remarkET, new CallbackLengthFilter.InputLimitListener() {
            @Override
            public void onLimitReached() {
                CustomToast.show(ToolGuestTableDetailActivity.this, "最多输入8个字");
            }
        });
    }

    /**
     * showLoading true uses the modal LoadingDialog (reloads after a child screen), and false uses
     * the full loading view (the first load in onCreate).
     */
    private void loadTable(final boolean showLoading) {
        if (showLoading) {
            loadingDialog.show();
        } else {
            showProgress();
        }
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(groupId));
        HttpClient.getInstance().get(String.format(ApiUrls.toolGuestTableByIdUrl, tableId), params,
                new JsonCallback<MiniToolGuestTable>(MiniToolGuestTable.class) {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        if (showLoading) {
                            loadingDialog.dismiss();
                        } else {
                            hideProgress();
                        }
                    }

                    @Override
                    public void onSuccess(MiniToolGuestTable result) {
                        // Replaces the table as a whole and turns a null guest list into an empty
                        // one, so the rest of the code can call methods on getGuestMembers().
                        table = result;
                        if (table.getGuestMembers() == null) {
                            table.setGuestMembers(new ArrayList<MiniToolGuestMember>());
                        }
                        refreshViews();
                        refreshMemberList();
                        if (showLoading) {
                            loadingDialog.dismiss();
                        } else {
                            hideProgress();
                        }
                    }
                });
    }

    private void refreshViews() {
        nameTV.setText(String.format("%d号桌", table.getSequence()));
        remarkET.setText(table.getRemark());
        // The seated count sums attendance, not rows. Example: two guests with attendance 2 and 3
        // at capacity 10 show "已安排5人 / 本桌人数10人", with the bar at 5 of 10.
        int count = 0;
        if (table.getGuestMembers() != null) {
            for (MiniToolGuestMember guestMember : table.getGuestMembers()) {
                count += guestMember.getAttendance();
            }

        }
        int guestCount = table.getGuestMembers().size();
        int capacity = table.getCapacity();
        capacityTV.setText(String.format("已安排%d人 / 本桌人数%d人", count, capacity));
        capacityPB.setMax(capacity);
        capacityPB.setProgress(count);

        // The guide shows only if neither flag is set. tableDetailEntered is committed straight
        // away, so later refreshes and later visits skip the guide even if the popup was never
        // dismissed.
        if (!userBehaviorPrefs.getBoolean("tableDetailEntered", false) && !userBehaviorPrefs.getBoolean("addGuestGuideShowed", false)) {
            final GuideTipPopup popup = new GuideTipPopup(this, R.drawable.guest_guide_add_member);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // 记录用户已看过教程, 下次不再显示
                    userBehaviorPrefs.edit().putBoolean("addGuestGuideShowed", true).commit();
                }
            });
            // Posted so addMemberView has been measured; the popup sits at the bottom, lifted by
            // the add view's height plus 4 dp.
            addMemberView.post(new Runnable() {
                @Override
                public void run() {
                    popup.showAtLocation(contentSV, Gravity.BOTTOM, 0, addMemberView.getHeight() + DensityUtil.dpToPxGlobal(4.0f));
                }
            });
            userBehaviorPrefs.edit().putBoolean("tableDetailEntered", true).commit();
        }
    }

    private void refreshMemberList() {
        // Clears every row before rebuilding; without this, addMemberItem's tag check would keep
        // stale rows for guests no longer at the table.
        memberLL.removeAllViews();
        if (table.getGuestMembers() != null) {
            for (MiniToolGuestMember guestMember : table.getGuestMembers()) {
                addMemberItem(guestMember);
            }
        }
    }

    private void updateRemark(final String remark) {
        loadingDialog.show();
        // The request carries a clone with the new remark, so the local table changes only after
        // the server accepts it. On success the keyboard is hidden and focus moves away, which
        // closes the edit layer.
        MiniToolGuestTable clone = table.clone();
        clone.setRemark(remark);
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        HttpClient.getInstance().put(String.format(ApiUrls.toolGuestTableByIdUrl, table.getId()), clone, params,
                new JsonCallback<MiniToolGuestTable>(MiniToolGuestTable.class) {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(MiniToolGuestTable result) {
                        table.setRemark(remark);
                        refreshViews();
                        markChanged();
                        loadingDialog.dismiss();
                        inputMethodManager.hideSoftInputFromWindow(remarkET.getWindowToken(), 0);
                        ((View) remarkET.getParent()).requestFocus();
                    }
                });
    }

    private void updateCapacity(final int capacity) {
        loadingDialog.show();
        // Same pattern as updateRemark: the clone carries the new capacity, and the local table
        // and bar change only on success.
        MiniToolGuestTable clone = table.clone();
        clone.setCapacity(capacity);
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", String.valueOf(groupId));
        HttpClient.getInstance().put(String.format(ApiUrls.toolGuestTableByIdUrl, table.getId()), clone, params,
                new JsonCallback<MiniToolGuestTable>(MiniToolGuestTable.class) {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(MiniToolGuestTable result) {
                        table.setCapacity(capacity);
                        refreshViews();
                        markChanged();
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * 从本桌移除宾客
     */
    private void removeMember(final MiniToolGuestMember guestMember) {
        // A member missing from the table's list exists only as a row, so only the row is removed
        // and no request is sent.
        if (!table.getGuestMembers().contains(guestMember)) {
            // 移除刚刚添加的宾客
            removeMemberItem(guestMember);
            return;
        }
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("guestMemberId", guestMember.getId());
        HttpClient.getInstance().put(ApiUrls.toolGuestTableMemberUrl, params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Boolean result) {
                // On true the member leaves both the list and memberList and the totals are
                // redrawn; on false only the dialog closes and the row stays.
                if (result) {
                    table.getGuestMembers().remove(guestMember);
                    markChanged();
                    removeMemberItem(guestMember);
                    if (table.getGuestMembers() != null) {
                        table.getGuestMembers().remove(guestMember);
                    }
                    refreshViews();
                    loadingDialog.dismiss();
                } else {
                    loadingDialog.dismiss();
                }

            }
        });
    }

    /**
     * 删除本桌子
     */
    private void deleteTable() {
        // Sends a DELETE for this table; on success it calls markChanged before finish so that
        // finish reports RESULT_OK.
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", String.valueOf(groupId));
        HttpClient.getInstance().delete(String.format(ApiUrls.toolGuestTableByIdUrl, table.getId()), null, params,
                new JsonCallback<Boolean>(Boolean.class) {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        if (Boolean.TRUE.equals(result)) {
                            markChanged();
                            finish();
                        } else {
                            CustomToast.show(ToolGuestTableDetailActivity.this, "删除失败");
                        }
                        loadingDialog.dismiss();
                    }
                });
    }

    private void markChanged() {
        dataChanged = true;
    }

    @Override
    public void finish() {
        // When nothing changed, no result is set and the caller receives the default
        // RESULT_CANCELED.
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * 添加宾客条目到列表
     */
    private void addMemberItem(final MiniToolGuestMember guestMember) {
        // Rows are tagged with the member id, so a member already shown is skipped; this also
        // guards the batch adds in onActivityResult.
        if (memberLL.findViewWithTag(guestMember.getId()) != null) {
            // 避免重复添加
            return;
        }
        // 加入到列表显示
        View item = getLayoutInflater().inflate(R.layout.activity_tool_guest_table_detail_item, memberLL, false);
        item.setTag(guestMember.getId());
        TextView nameTV = (TextView) item.findViewById(R.id.tv_name);
        TextView countTV = (TextView) item.findViewById(R.id.tv_count);
        ImageView deleteIV = (ImageView) item.findViewById(R.id.iv_delete);

        nameTV.setText(guestMember.getName());
        countTV.setText(guestMember.getAttendance() + "人");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the member detail screen; when it returns RESULT_OK, onActivityResult
                // reloads the whole table.
                ToolGuestMemberDetailActivity.start(ToolGuestTableDetailActivity.this, groupId, guestMember.getId(), REQUEST_MEMBER_DETAIL);
            }
        });
        deleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMember(guestMember);
            }
        });
        memberLL.addView(item);
    }

    private void removeMemberItem(MiniToolGuestMember guestMember) {
        // Does nothing when no row carries this member's id.
        View item = memberLL.findViewWithTag(guestMember.getId());
        if (item != null) {
            memberLL.removeView(item);
        }
    }
}
