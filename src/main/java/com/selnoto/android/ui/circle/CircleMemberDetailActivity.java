/*
 * Edits one circle member passed in the "circleMember" extra, with the "creator" extra used to
 * decide which identity row and which buttons to hide. Choosing an identity, changing the admin
 * switch or editing the remark only changes the local member object. The save menu item then posts
 * id, role, identity and remark to "/circleMember/update". Remove and blacklist post to the server
 * right away. A successful save or delete sets RESULT_OK and closes the screen, which makes the
 * member list reload.
 */
package com.selnoto.android.ui.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.tool.EditTextActivity;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.SwitchView;
import com.selnoto.android.widget.dialog.LoadingDialog;

import okhttp3.Call;
import com.selnoto.common.mini.domain.MiniCircleMember;
import com.selnoto.common.mini.domain.MiniCircleMember.Role;

import java.util.HashMap;
import java.util.Map;

public class CircleMemberDetailActivity extends ToolbarActivity implements View.OnClickListener, SwitchView.OnSwitchListener {

    /**
     * Request code for EditTextActivity; its "text" result becomes the member's remark.
     */
    private static final int REQUEST_REMARK = 0;// 编辑备注

    private TextView groomIdentity;
    private TextView brideIdentity;
    private TextView groomsmanIdentity;
    private TextView bridesmaidIdentity;
    private TextView mankinIdentity;
    private TextView womankinIdentity;
    private TextView photographerIdentity;
    private TextView plannerIdentity;

    private AvatarImageView avatar;
    private TextView name;
    private TextView remarksView;

    private View adminLayout;
    private SwitchView adminSwitch;

    private Button removeButton;
    private Button blacklistButton;

    /**
     * Created from the intent by loadMember and changed in place by updateIdentity, onSwitch and
     * onActivityResult; it is sent to the server only when saving.
     */
    private MiniCircleMember member;

    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_member_detail);
        setTitle("亲友设置");
        // Must run before initViews, which reads member to fill the views and needs progressDialog
        // for later requests.
        loadMember();
        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_save, menu);
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_member_detail_identity_groom:
                // Each identity row passes false, so updateIdentity first clears the check on the
                // row of the current identity.
                updateIdentity("新郎", false);
                break;
            case R.id.circle_member_detail_identity_bride:
                updateIdentity("新娘", false);
                break;
            case R.id.circle_member_detail_identity_groomsman:
                updateIdentity("伴郎", false);
                break;
            case R.id.circle_member_detail_identity_bridesmaid:
                updateIdentity("伴娘", false);
                break;
            case R.id.circle_member_detail_identity_mankin:
                updateIdentity("男方亲友", false);
                break;
            case R.id.circle_member_detail_identity_womankin:
                updateIdentity("女方亲友", false);
                break;
            case R.id.circle_member_detail_identity_photographer:
                updateIdentity("摄影师", false);
                break;
            case R.id.circle_member_detail_identity_planner:
                updateIdentity("婚礼人", false);
                break;
            case R.id.circle_member_detail_remarks_layout:
                // Passes an empty string when there is no remark yet; the edited text comes back
                // through onActivityResult under REQUEST_REMARK.
                EditTextActivity.start(CircleMemberDetailActivity.this, EditTextActivity.InputType.text, "亲友备注", member.getRemark() == null ? "":member.getRemark(), "设置亲友在婚礼圈的备注，这个备注只有婚礼圈创建人和管理员可见", "例如“舅舅”", 10, true, REQUEST_REMARK);
                break;
            case R.id.circle_member_detail_remove:// 移除成员
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setTitle("确定删除此亲友？")
                        .setMessage("删除亲友会把TA发送过的评论和图片都删除")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressDialog.show();
                                Map<String, Object> data = new HashMap<>();
                                // The circle id in the request comes from the current circle in
                                // CircleManager, not from the member object.
                                data.put("circleId", CircleManager.getInstance().getCurrentCircle().getId());
                                HttpClient.getInstance().post(String.format(ApiUrls.circleMemberDeleteUrl, member.getId()), null, data, new StringCallback() {
                                    @Override
                                    public void onSuccess(String data) {
                                        // Only the exact reply "success" counts as deleted; any
                                        // other reply is shown to the user as a toast and the
                                        // screen stays open.
                                        if (data.equals("success")) {
                                            ToastUtil.makeText(CircleMemberDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                            // Marks the local object as deleted, then RESULT_OK
                                            // makes the list screen reload before this screen
                                            // closes.
                                            member.setDeleted(true);
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            ToastUtil.makeText(CircleMemberDetailActivity.this, data, Toast.LENGTH_SHORT).show();
                                        }

                                        // The dialog is dismissed both here and in onFinish, so it
                                        // also closes when onSuccess is not reached.
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure(Call call, Exception e) {
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.circle_member_detail_add_blacklist:// 加入黑名单
                // Unlike removal, this asks for no confirmation, shows no loading dialog, does not
                // set a result and keeps the screen open.
                Map<String, Object> data = new HashMap<>();
                data.put("circleId", CircleManager.getInstance().getCurrentCircle().getId());
                HttpClient.getInstance().post(String.format(ApiUrls.circleMemberAddBlackListUrl, member.getId()), null, data, new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {

                    }

                    @Override
                    public void onSuccess(String data) {
                        if("success".equals(data)){
                            ToastUtil.makeText(CircleMemberDetailActivity.this, "成功加入黑名单", Toast.LENGTH_SHORT).show();
                        }else{
                            ToastUtil.makeText(CircleMemberDetailActivity.this, data, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_save:
                progressDialog.show();
                // Sends a fresh object holding only id, role, identity and remark, so the request
                // carries only these four fields.
                MiniCircleMember update = new MiniCircleMember();
                update.setId(member.getId());
                update.setRole(member.getRole());
                update.setIdentity(member.getIdentity());
                update.setRemark(member.getRemark());
                HttpClient.getInstance().post(ApiUrls.circleMemberUpdateUrl, update, null, new JsonCallback<Boolean>(Boolean.class) {
                    @Override
                    public void onSuccess(Boolean data) {
                        // A false reply keeps the screen open with the local edits, so the user
                        // can try to save again.
                        if(data){
                            ToastUtil.makeText(CircleMemberDetailActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            ToastUtil.makeText(CircleMemberDetailActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        progressDialog.dismiss();

                    }
                });
                // Returning true marks the save item as handled; other items go to the superclass.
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
            case REQUEST_REMARK:
                if (resultCode == RESULT_OK) {
                    // An empty result is stored as "" and shown as "无", the same label initViews
                    // uses for a missing remark.
                    member.setRemark(data.getStringExtra("text"));
                   if(member.getRemark().equals("")){
                       remarksView.setText("无");
                   }else{
                       remarksView.setText(member.getRemark());
                   }
                }
                break;
        }
    }

    @Override
    public void onSwitchChanged(boolean open) {
        // Only changes the role between admin and normal locally; the switch is visible only to
        // the circle creator, and the change is applied when saved.
        if (open) {
            member.setRole(Role.admin);
        } else {
            member.setRole(Role.normal);
        }
    }

    /**
     * 读取传入的成员并创建加载框
     */
    private void loadMember() {
        // Nothing is checked for null here; initViews reads member right after this.
        member = (MiniCircleMember) this.getIntent().getSerializableExtra("circleMember");
        progressDialog = new LoadingDialog(this);
    }

    private void initViews() {
        avatar = (AvatarImageView) findViewById(R.id.circle_member_detail_avatar);
        name = (TextView) findViewById(R.id.circle_member_detail_name);
        groomIdentity = (TextView) findViewById(R.id.circle_member_detail_identity_groom);
        brideIdentity = (TextView) findViewById(R.id.circle_member_detail_identity_bride);
        groomsmanIdentity = (TextView) findViewById(R.id.circle_member_detail_identity_groomsman);
        bridesmaidIdentity = (TextView) findViewById(R.id.circle_member_detail_identity_bridesmaid);
        mankinIdentity = (TextView) findViewById(R.id.circle_member_detail_identity_mankin);
        womankinIdentity = (TextView) findViewById(R.id.circle_member_detail_identity_womankin);
        photographerIdentity = (TextView) findViewById(R.id.circle_member_detail_identity_photographer);
        plannerIdentity = (TextView) findViewById(R.id.circle_member_detail_identity_planner);

        adminLayout = findViewById(R.id.circle_member_detail_admin_layout);
        adminSwitch = (SwitchView) findViewById(R.id.circle_member_detail_admin);
        remarksView = (TextView) findViewById(R.id.circle_member_detail_remarks);

        removeButton = (Button) findViewById(R.id.circle_member_detail_remove);
        blacklistButton = (Button) findViewById(R.id.circle_member_detail_add_blacklist);

        // Fills the views from the member, then hides controls based on the creator and on the
        // current user.
        avatar.setCustomerAvatar(member.getMiniCustomer());
        name.setText(member.getMiniCustomer().getName());
        MiniCircleMember creator = (MiniCircleMember) this.getIntent().getSerializableExtra("creator");
        if (creator != null) {
            // The row for the creator's own identity is hidden: when the creator is "新郎" the groom
            // row is hidden, otherwise the bride row is hidden. Nothing is hidden when there is no
            // creator extra.
            if (creator.getIdentity().equals("新郎")) {
                groomIdentity.setVisibility(View.GONE);
            } else {
                brideIdentity.setVisibility(View.GONE);
            }
        }
        // init is true because no row is checked yet, so there is no previous check to clear.
        updateIdentity(member.getIdentity(), true);
        // Only the circle creator sees the admin section, with the switch set from the member's
        // current role.
        if (CircleManager.getInstance().getCurrentRole() == Role.creator) {// 圈子创建者
            adminLayout.setVisibility(View.VISIBLE);// 显示是否管理员设置
            if (member.getRole() == Role.admin) {// 是否是管理员
                adminSwitch.setSwitch(true);
            } else {
                adminSwitch.setSwitch(false);
            }
        }else{
            adminLayout.setVisibility(View.GONE);
            findViewById(R.id.circle_member_detail_admin_text1).setVisibility(View.GONE);
            findViewById(R.id.circle_member_detail_admin_text2).setVisibility(View.GONE);
        }
        if (member.getRemark() != null && !"".equals(member.getRemark())) {
            remarksView.setText(member.getRemark());
        } else {
            remarksView.setText("无");
        }

        // The listener is attached after the switch is set above, so that initial setSwitch call
        // happens with no listener yet.
        adminSwitch.setOnSwitchListener(this);

        if(creator != null){
            // If the current user is the creator, remove and blacklist are hidden only on their
            // own entry. Otherwise they are hidden on their own entry and on any member whose role
            // is not normal. With no creator extra, both buttons stay visible.
            if(creator.getMiniCustomer().getId() == DalneLixApplicationLike.user.getId()){// 圈子创建者
                if(member.getMiniCustomer().getId() == DalneLixApplicationLike.user.getId()){// 自身
                    removeButton.setVisibility(View.GONE);
                    blacklistButton.setVisibility(View.GONE);
                }
            }else{
                if(member.getMiniCustomer().getId() == DalneLixApplicationLike.user.getId() || member.getRole() != Role.normal){// 自身或者管理员
                    removeButton.setVisibility(View.GONE);
                    blacklistButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 更新身份
     *
     * @param identity
     * @param init     是否初始化
     */
    private void updateIdentity(String identity, boolean init) {
        // Clears the check mark on the row of the identity the member has now; an identity that
        // matches no row clears nothing.
        if (!init) {
            if (member.getIdentity().equals("新郎")) {
                ViewUtils.setRightDrawable(groomIdentity, R.drawable.check_no);
            } else if (member.getIdentity().equals("新娘")) {
                ViewUtils.setRightDrawable(brideIdentity, R.drawable.check_no);
            } else if (member.getIdentity().equals("伴郎")) {
                ViewUtils.setRightDrawable(groomsmanIdentity, R.drawable.check_no);
            } else if (member.getIdentity().equals("伴娘")) {
                ViewUtils.setRightDrawable(bridesmaidIdentity, R.drawable.check_no);
            } else if (member.getIdentity().equals("男方亲友")) {
                ViewUtils.setRightDrawable(mankinIdentity, R.drawable.check_no);
            } else if (member.getIdentity().equals("女方亲友")) {
                ViewUtils.setRightDrawable(womankinIdentity, R.drawable.check_no);
            } else if (member.getIdentity().equals("摄影师")) {
                ViewUtils.setRightDrawable(photographerIdentity, R.drawable.check_no);
            } else if (member.getIdentity().equals("婚礼人")) {
                ViewUtils.setRightDrawable(plannerIdentity, R.drawable.check_no);
            }
        }
        // Checks the row of the new identity and stores it on member. Example: a member "伴郎"
        // tapping the "伴娘" row clears the groomsman row, checks the bridesmaid row and sets
        // identity to "伴娘"; tapping the current row clears it and checks it again.
        if (identity.equals("新郎")) {
            ViewUtils.setRightDrawable(groomIdentity, R.drawable.check_yes_green);
        } else if (identity.equals("新娘")) {
            ViewUtils.setRightDrawable(brideIdentity, R.drawable.check_yes_green);
        } else if (identity.equals("伴郎")) {
            ViewUtils.setRightDrawable(groomsmanIdentity, R.drawable.check_yes_green);
        } else if (identity.equals("伴娘")) {
            ViewUtils.setRightDrawable(bridesmaidIdentity, R.drawable.check_yes_green);
        } else if (identity.equals("男方亲友")) {
            ViewUtils.setRightDrawable(mankinIdentity, R.drawable.check_yes_green);
        } else if (identity.equals("女方亲友")) {
            ViewUtils.setRightDrawable(womankinIdentity, R.drawable.check_yes_green);
        } else if (identity.equals("摄影师")) {
            ViewUtils.setRightDrawable(photographerIdentity, R.drawable.check_yes_green);
        } else if (identity.equals("婚礼人")) {
            ViewUtils.setRightDrawable(plannerIdentity, R.drawable.check_yes_green);
        }
        member.setIdentity(identity);
    }
}
