/*
 * Shows one guest table fetched from the server and lets the user edit its remark and capacity,
 * add guests (inline, from the guest list or from contacts), remove guests and delete the table.
 * loadTable stores the response in the shared `table` field, then refreshViews redraws the name,
 * remark and arranged-versus-capacity bar, and refreshMemberList rebuilds the member rows. Remark
 * and capacity edits send a PUT of a cloned table and change the local copy only after the server
 * answers successfully. Every successful change calls markChanged, so finish() returns RESULT_OK
 * to the caller. Member rows are tagged with the member id, which lets rows be found for removal
 * and keeps the same member from being shown twice.
 */
package com.selnoto.android.activity.tool.guest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.CallbackLengthFilter;
import com.selnoto.android.ui.ToolGuestAddMemberView;
import com.selnoto.android.widget.popup.GuideTipPopup;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniToolGuestMember;
import com.selnoto.common.mini.domain.MiniToolGuestTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolGuestTableDetailActivity extends BaseActivity3 {
    /**
     * Request codes that onActivityResult uses to tell apart results from the contacts import,
     * guest-list selection and member detail screens.
     */
    private static final int REQUEST_ADD_MEMBER = 0;
    private static final int REQUEST_SELECT_MEMBER = 1;
    private static final int REQUEST_MEMBER_DETAIL = 2;

    /**
     * Passes tableId and groupId as extras, which initViews reads back; the caller's requestCode
     * receives RESULT_OK only when something on this screen changed.
     */
    public static void start(Activity activity, int tableId, int groupId, int requestCode) {
        Intent intent = new Intent(activity, ToolGuestTableDetailActivity.class);
        intent.putExtra("tableId", tableId);
        intent.putExtra("groupId", groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    private int groupId;
    private int tableId;

    /**
     * Set by markChanged and never reset; finish() reads it to decide the result code.
     */
    private boolean dataChanged;

    /**
     * Null until the first loadTable succeeds; after saves it is updated locally instead of being
     * fetched again.
     */
    private MiniToolGuestTable table;

    private LoadingDialog loadingDialog;
    /**
     * Built once in initViews and reused each time the capacity text is tapped; capacityET is the
     * input inside it.
     */
    private Dialog capacityDialog;
    private EditText capacityET;

    private InputMethodManager inputMethodManager;
    private SharedPreferences preferences;

    @BindView(R.id.sv_content)
    ScrollView contentSV;
    @BindView(R.id.tv_name)
    TextView nameTV;
    @BindView(R.id.et_remark)
    EditText remarkET;
    @BindView(R.id.pb_capacity)
    ProgressBar capacityPB;
    @BindView(R.id.tv_capacity)
    TextView capacityTV;
    @BindView(R.id.ll_member)
    LinearLayout memberLL;

    @BindView(R.id.fl_remark_edit)
    FrameLayout remarkEditFL;

    @BindView(R.id.view_add_member)
    ToolGuestAddMemberView addMemberView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_guest_table_detail);
        setTitle("桌子明细");

        initViews();

        // The first load uses the inline progress bar; later reloads pass true and use the
        // blocking dialog instead.
        loadTable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the add-member view's groups only while its input is focused, so it shows
        // current choices when the user returns to this screen.
        if (addMemberView.isInputFocused())
            addMemberView.reloadGroups();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.guest_table, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete:
                // Deleting needs table.getId(), so the option does nothing until the table has
                // loaded.
                if (table != null) {
                    new AlertDialog.Builder(this)
                            .setTitle("确定删除此桌子？")
                            .setMessage("宾客将恢复至未安排状态")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    deleteTable();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    // Tracked when the confirmation is shown, whether or not the user then
                    // confirms.
                    EventTracker.track(this, "宾客管理-桌子详情-删除桌子");
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADD_MEMBER: {
                if (resultCode == RESULT_OK) {
                    // Members returned by the contacts import under the "memberList" extra; each
                    // row is added, the members are appended to the local list, and refreshViews
                    // recomputes the arranged count.
                    List<MiniToolGuestMember> memberList = (List<MiniToolGuestMember>) data.getSerializableExtra("memberList");
                    if (memberList != null) {
                        markChanged();
                        for (MiniToolGuestMember member : memberList) {
                            addMemberItem(member);
                        }

                        // The guest list can be null, so it is created before addAll.
                        if (table.getGuestMembers() == null) {
                            table.setGuestMembers(new ArrayList<MiniToolGuestMember>());
                        }
                        table.getGuestMembers().addAll(memberList);

                        refreshViews();
                    }
                }
                break;
            }
            case REQUEST_SELECT_MEMBER: {
                if (resultCode == RESULT_OK) {
                    // Same handling as the contacts result, but the selection screen returns its
                    // members under the "selected" extra.
                    List<MiniToolGuestMember> memberList = (List<MiniToolGuestMember>) data.getSerializableExtra("selected");
                    if (memberList != null) {
                        markChanged();
                        for (MiniToolGuestMember member : memberList) {
                            addMemberItem(member);
                        }

                        if (table.getGuestMembers() == null) {
                            table.setGuestMembers(new ArrayList<MiniToolGuestMember>());
                        }
                        table.getGuestMembers().addAll(memberList);

                        refreshViews();
                    }
                }
                break;
            }
            case REQUEST_MEMBER_DETAIL: {
                if (resultCode == RESULT_OK) {
                    markChanged();
                    // The detail screen returns only a result code and no data, so the whole table
                    // is fetched again, using the dialog because the content is already on screen.
                    loadTable(true);
                }
                break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the add-member input has focus, a touch outside that view only clears the focus
        // and is consumed, so it does not reach the view underneath.
        if (addMemberView.isInputFocused() && !ViewUtils.isTouchInside(event, addMemberView)) {
            addMemberView.releaseFocus();
            return true;
        } else
            return super.dispatchTouchEvent(event);
    }

    /**
     * Handles clicks by view id; the capacity and remark branches do nothing until `table` has
     * loaded.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_capacity: {
                if (table == null) {
                    break;
                }
                // Fills in the current capacity and puts the cursor at the end of the text.
                capacityET.setText("" + table.getCapacity());
                capacityET.setSelection(capacityET.getText().length());
                // Posted so the keyboard request runs after capacityDialog.show() below has put
                // the input on screen.
                capacityET.post(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(capacityET, 0);
                    }
                });
                capacityDialog.show();
                EventTracker.track(this, "宾客管理-桌子详情-修改人数");
                break;
            }
            case R.id.tv_add_from_member:
                EventTracker.track(this, "宾客管理-桌子详情-从宾客名单选择");
                ToolGuestSelectMemberActivity.start(this, tableId, REQUEST_SELECT_MEMBER);
                break;
            case R.id.tv_remark_ok: {
                if (table == null) {
                    break;
                }
                String remark = remarkET.getText().toString();
                saveRemark(remark);

                break;
            }
            case R.id.tv_remark_cancel: {
                if (table == null) {
                    break;
                }
                // Cancel puts back the saved remark and hides the keyboard; moving focus to the
                // parent removes focus from remarkET, which makes its focus listener hide the edit
                // bar.
                remarkET.setText(table.getRemark());
                inputMethodManager.hideSoftInputFromWindow(remarkET.getWindowToken(), 0);
                ((View) remarkET.getParent()).requestFocus();
                break;
            }
            case R.id.iv_add_from_book:
                EventTracker.track(this, "宾客管理-通讯录导入-进入", "页面", "桌子详情");
                ToolGuestAddMemberFromContactsActivity.start(this, groupId, tableId, REQUEST_ADD_MEMBER);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the add-member input, and only a second press leaves the screen.
        if (addMemberView.isInputFocused())
            addMemberView.releaseFocus();
        else
            super.onBackPressed();
    }

    private void initViews() {
        // Holds the first-visit flags that refreshViews checks before showing the guide popup.
        preferences = getSharedPreferences("user_behavior", MODE_PRIVATE);

        loadingDialog = new LoadingDialog(this);
        // Both ids are 0 when the extras are missing.
        tableId = getIntent().getIntExtra("tableId", 0);
        groupId = getIntent().getIntExtra("groupId", 0);

        // Inflated with no parent because the dialog hosts this view.
        View capacityView = getLayoutInflater().inflate(R.layout.activity_tool_guest_table_detail_capacity, null);
        capacityET = (EditText) capacityView.findViewById(R.id.et_capacity);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        capacityDialog = new AlertDialog.Builder(ToolGuestTableDetailActivity.this, R.style.AlertDialog)
                .setTitle("设置桌子人数")
                .setView(capacityView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int capacity;
                        try {
                            capacity = Integer.valueOf(capacityET.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        saveCapacity(capacity);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .create();

        // Keeps exactly one of the remark edit bar and the add-member view visible: the edit bar
        // while the remark is being edited.
        remarkET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    remarkEditFL.setVisibility(View.VISIBLE);
                    addMemberView.setVisibility(View.GONE);
                } else {
                    remarkEditFL.setVisibility(View.GONE);
                    addMemberView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Closing the keyboard does not take focus off remarkET, so the edit bar is also switched
        // by keyboard visibility; closing it while the add-member name field has focus releases
        // that field's focus.
        ViewUtils.addSoftKeyboardListener(this, new ViewUtils.SoftKeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean visible) {
                if (remarkET.isFocused()) {
                    if (visible) {
                        remarkEditFL.setVisibility(View.VISIBLE);
                        addMemberView.setVisibility(View.GONE);
                    } else {
                        remarkEditFL.setVisibility(View.GONE);
                        addMemberView.setVisibility(View.VISIBLE);
                    }
                }

                if (addMemberView.isNameFocused() && !visible) {
                    addMemberView.releaseFocus();
                }
            }
        });

        addMemberView.setGroupId(groupId);
        addMemberView.setTableId(tableId);
        // An inline-added guest gets a row here and is put into table.getGuestMembers().
        addMemberView.setListener(new ToolGuestAddMemberView.OnGuestAddedListener() {
            @Override
            public void onGuestAdded(MiniToolGuestMember member) {
                if (table == null) {
                    return;
                }
                markChanged();
                addMemberItem(member);
                table.getGuestMembers().add(member);
                refreshViews();
                // Delayed 300 ms so the new row has been laid out before scrolling; the bottom of
                // the scroll view's single child is the end of the content.
                contentSV.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentSV.smoothScrollTo(0, contentSV.getChildAt(0).getBottom());
                    }
                }, 300);

                EventTracker.track(ToolGuestTableDetailActivity.this, "宾客管理-添加宾客-成功添加", "页面", "桌子详情");
            }
        });

        addMemberView.setOnViewChangeListener(new ToolGuestAddMemberView.OnViewChangeListener() {
            @Override
            public void onShow() {
                EventTracker.track(ToolGuestTableDetailActivity.this, "宾客管理-添加宾客-点击", "页面", "桌子详情");
            }

            @Override
            public void onHide() {

            }
        });

        // Limits the remark length and shows a toast when input goes over the limit.
        CallbackLengthFilter.addLengthLimit(remarkET, new CallbackLengthFilter.InputLimitListener() {
            @Override
            public void onLimitReached() {
                ToastUtil.show(ToolGuestTableDetailActivity.this, "最多输入8个字");
            }
        });
    }

    /**
     * Fetches the table by id with groupId as a parameter; useDialog picks the blocking dialog
     * (true) or the inline progress bar (false), and both onFinish and handleTable hide whichever
     * was used.
     */
    private void loadTable(final boolean useDialog) {
        if (useDialog) {
            loadingDialog.show();
        } else {
            showLoadingPB();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ApiClient.get("/tool/guest/table/" + tableId, params, new ApiCallback(MiniToolGuestTable.class) {
            @Override
            public void onSuccess(Object data) {
                handleTable((MiniToolGuestTable) data);
            }

            @Override
            public void onFinish() {
                if (useDialog)
                    loadingDialog.dismiss();
                else
                    hideLoadingPB();
            }

            // Replaces the whole local table with the response, then redraws both the header and
            // the member rows.
            public void handleTable(MiniToolGuestTable table) {
                ToolGuestTableDetailActivity.this.table = table;
                // Replaces a null guest list with an empty one so later code can call methods on
                // the list without checking.
                if (ToolGuestTableDetailActivity.this.table.getGuestMembers() == null) {
                    ToolGuestTableDetailActivity.this.table.setGuestMembers(new ArrayList<MiniToolGuestMember>());
                }
                refreshViews();
                refreshMemberList();
                if (useDialog)
                    loadingDialog.dismiss();
                else
                    hideLoadingPB();
            }
        });
    }

    /**
     * Arranged is the sum of each member's attendance, not the member count: members with
     * attendance 2 and 3 and a capacity of 10 show "5 / 10" and a half-full bar.
     */
    private void refreshViews() {
        nameTV.setText(String.format("%d号桌", table.getSequence()));
        remarkET.setText(table.getRemark());

        int capacity = table.getCapacity();
        int arranged = 0;
        if (table.getGuestMembers() != null) {
            for (MiniToolGuestMember member : table.getGuestMembers()) {
                arranged += member.getAttendance();
            }
        }
        table.getGuestMembers().size();

        capacityTV.setText(String.format("已安排%d人 / 本桌人数%d人", arranged, capacity));
        // The max is set before the progress; ProgressBar clamps progress to its max, so the bar
        // stays full once arranged is more than capacity.
        capacityPB.setMax(capacity);
        capacityPB.setProgress(arranged);

        // Show the add-guest guide only on the first visit
        if (!preferences.getBoolean("tableDetailEntered", false) && !preferences.getBoolean("addGuestGuideShowed", false)) {
            // The guide shows only while neither flag is set; tableDetailEntered is written right
            // away so that later refreshViews calls do not show it again, and addGuestGuideShowed
            // is written when the popup is dismissed.
            final GuideTipPopup guidePopup = new GuideTipPopup(this, R.drawable.guest_guide_add_member);
            guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    preferences.edit().putBoolean("addGuestGuideShowed", true).commit();
                }
            });
            // Posted so addMemberView has been measured; the popup sits at the bottom, raised by
            // that view's height plus 4 dp so it appears just above it.
            addMemberView.post(new Runnable() {
                @Override
                public void run() {
                    guidePopup.showAtLocation(contentSV, Gravity.BOTTOM, 0, addMemberView.getHeight() + DensityUtil.dp(4.0F));
                }
            });
            preferences.edit().putBoolean("tableDetailEntered", true).commit();
        }
    }

    /**
     * Rows are removed first because addMemberItem skips ids that already have a row, so without
     * clearing, rows of members who are no longer on the table would stay.
     */
    private void refreshMemberList() {
        memberLL.removeAllViews();
        if (table.getGuestMembers() != null)
            for (MiniToolGuestMember member : table.getGuestMembers()) {
                addMemberItem(member);
            }
    }

    /**
     * The remark is sent on a clone, so the local table stays unchanged if the request fails; on
     * success only the remark is copied into the local table.
     */
    private void saveRemark(final String remark) {
        EventTracker.track(this, "宾客管理-桌子详情-修改备注");
        loadingDialog.show();
        MiniToolGuestTable clone = table.clone();
        clone.setRemark(remark);
        saveTable(clone, new ApiCallback(MiniToolGuestTable.class) {
            @Override
            public void onSuccess(Object data) {
                MiniToolGuestTable table = (MiniToolGuestTable) data;
                handleSaved(table);
            }

            public void handleSaved(MiniToolGuestTable table) {
                ToolGuestTableDetailActivity.this.table.setRemark(remark);
                refreshViews();
                markChanged();
                loadingDialog.dismiss();

                // After saving, the keyboard is hidden and focus leaves the remark in the same way
                // as for cancel, which hides the edit bar.
                inputMethodManager.hideSoftInputFromWindow(remarkET.getWindowToken(), 0);
                ((View) remarkET.getParent()).requestFocus();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Same clone-then-apply pattern as saveRemark: the local capacity is set to the sent value
     * only after success, and refreshViews redraws the bar.
     */
    private void saveCapacity(final int capacity) {
        loadingDialog.show();
        MiniToolGuestTable clone = table.clone();
        clone.setCapacity(capacity);

        saveTable(clone, new ApiCallback(MiniToolGuestTable.class) {
            @Override
            public void onSuccess(Object data) {
                handleSaved((MiniToolGuestTable) data);
            }

            public void handleSaved(MiniToolGuestTable table) {
                ToolGuestTableDetailActivity.this.table.setCapacity(capacity);
                refreshViews();

                markChanged();
                loadingDialog.dismiss();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * A member missing from the local list has only its row removed
     * without any request; otherwise the server is asked to take the member off the table first.
     */
    private void removeMember(final MiniToolGuestMember member) {
        EventTracker.track(this, "宾客管理-桌子详情-移除宾客");
        if (!table.getGuestMembers().contains(member)) {
            removeMemberItem(member);
        } else {
            loadingDialog.show();
            Map<String, Object> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("guestMemberId", member.getId());
            // Sends a DELETE with groupId and guestMemberId as parameters and no path id.
            ApiClient.delete("/tool/guest/table/member", null, params, new ApiCallback(Boolean.class) {
                @Override
                public void onSuccess(Object data) {
                    handleResult((Boolean) data);
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                public void handleResult(Boolean result) {
                    // The server answers with a Boolean; false only ends the loading state, so the
                    // row and the list stay as they were.
                    if (result) {
                        table.getGuestMembers().remove(member);
                        markChanged();
                        removeMemberItem(member);

                        if (table.getGuestMembers() != null) {
                            table.getGuestMembers().remove(member);
                        }

                        refreshViews();
                        loadingDialog.dismiss();
                    } else {
                        onFinish();
                    }
                }
            });
        }
    }

    /**
     * Sends a PUT of the whole table to its id path, with groupId as a parameter; callers supply
     * their own callback.
     */
    private void saveTable(MiniToolGuestTable clone, ApiCallback<MiniToolGuestTable> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ApiClient.put("/tool/guest/table/" + clone.getId(), clone, params, callback);
    }

    private void deleteTable() {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        // On success the change is marked before finish(), so the caller receives RESULT_OK and
        // can drop the deleted table.
        ApiClient.delete("/tool/guest/table/" + table.getId(), null, params, new ApiCallback(Void.class) {
            @Override
            public void onSuccess(Object data) {
                handleDeleted((Void) data);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }

            public void handleDeleted(Void v) {
                markChanged();
                finish();
                loadingDialog.dismiss();
            }
        });
    }

    private void markChanged() {
        dataChanged = true;
    }

    @Override
    public void finish() {
        // Without any change the result is left unset, and the caller gets the default cancel
        // result.
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * The row's tag is the boxed member id; findViewWithTag compares tags with equals, so a second
     * member with the same id never gets another row.
     */
    private void addMemberItem(final MiniToolGuestMember member) {
        if (memberLL.findViewWithTag(member.getId()) == null) {
            View itemView = getLayoutInflater().inflate(R.layout.activity_tool_guest_table_detail_item, memberLL, false);
            itemView.setTag(member.getId());
            TextView nameTV = (TextView) itemView.findViewById(R.id.tv_name);
            TextView countTV = (TextView) itemView.findViewById(R.id.tv_count);
            ImageView deleteIV = (ImageView) itemView.findViewById(R.id.iv_delete);

            nameTV.setText(member.getName());
            countTV.setText(member.getAttendance() + "人");

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row opens that member's detail screen; a RESULT_OK from it makes
                    // this screen reload the table.
                    ToolGuestMemberDetailActivity.start(ToolGuestTableDetailActivity.this, groupId, member.getId(), REQUEST_MEMBER_DETAIL);
                }
            });
            deleteIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeMember(member);
                }
            });

            memberLL.addView(itemView);
        }
    }

    /**
     * Does nothing when the member has no row.
     */
    private void removeMemberItem(MiniToolGuestMember member) {
        View itemView = memberLL.findViewWithTag(member.getId());
        if (itemView != null) {
            memberLL.removeView(itemView);
        }
    }
}
