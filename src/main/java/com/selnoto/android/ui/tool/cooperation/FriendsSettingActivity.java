package com.selnoto.android.ui.tool.cooperation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Invites a friend into a couple's group, or changes or removes a friend already there, with the
 * tools the friend may use (TODO: wedding tasks, INVITATION: wechat invitations). The caller gets
 * RESULT_OK after each change.
 */
public class FriendsSettingActivity extends ToolbarActivity implements View.OnClickListener {

    private EditText mEtName;
    private EditText mEtMobile;
    private CheckBox mCbTodo;
    private CheckBox mCbInvitation;
    private MiniCustomerGroupMember member;
    private int groupId;

    public static void startForGroupId(Activity activity, int groupId, int requestCode) {
        Intent intent = new Intent(activity, FriendsSettingActivity.class);
        intent.putExtra("groupId", groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForMember(Activity activity, MiniCustomerGroupMember member, int requestCode) {
        Intent intent = new Intent(activity, FriendsSettingActivity.class);
        intent.putExtra("member", member);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_setting);
        groupId = getIntent().getIntExtra("groupId", 0);
        member = (MiniCustomerGroupMember) getIntent().getSerializableExtra("member");
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtMobile = (EditText) findViewById(R.id.et_mobile);
        mCbTodo = (CheckBox) findViewById(R.id.cb_todo);
        mCbInvitation = (CheckBox) findViewById(R.id.cb_invitation);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        if (member == null) {
            setTitle("邀请好友");
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
        } else {
            setTitle("好友设置");
            mEtName.setText(member.getName());
            mEtMobile.setText(member.getMobile());
            mEtMobile.setEnabled(false);
            mCbTodo.setChecked(member.getToolEnums() != null && member.getToolEnums().contains("TODO"));
            mCbInvitation.setChecked(member.getToolEnums() != null && member.getToolEnums().contains("INVITATION"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_delete) {
            HttpClient.getInstance().post(String.format(ApiUrls.customerGroupMemberDeleteUrl, member.getId()), null, null, resultCallback("已删除"));
            return;
        }
        String name = mEtName.getText().toString().trim();
        String mobile = mEtMobile.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CustomToast.show(this, "请输入好友的姓名");
            return;
        }
        if (!mobile.matches("1\\d{10}")) {
            CustomToast.show(this, "请输入正确的手机号");
            return;
        }
        List<String> toolEnums = new ArrayList<>();
        if (mCbTodo.isChecked()) toolEnums.add("TODO");
        if (mCbInvitation.isChecked()) toolEnums.add("INVITATION");
        MiniCustomerGroupMember friend = new MiniCustomerGroupMember();
        friend.setName(name);
        friend.setMobile(mobile);
        friend.setToolEnums(toolEnums);
        if (member == null) {
            Map<String, Object> params = new HashMap<>();
            params.put("groupId", groupId);
            HttpClient.getInstance().post(ApiUrls.customerGroupMemberUrl, friend, params, resultCallback("邀请已发送"));
        } else {
            HttpClient.getInstance().put(String.format(ApiUrls.customerGroupMemberByIdUrl, member.getId()), friend, null, resultCallback("已保存"));
        }
    }

    private JsonCallback<Boolean> resultCallback(final String message) {
        return new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean success) {
                if (success == null || !success) {
                    CustomToast.show(FriendsSettingActivity.this, "操作失败，请重试");
                    return;
                }
                CustomToast.show(FriendsSettingActivity.this, message);
                setResult(RESULT_OK);
                finish();
            }
        };
    }
}
