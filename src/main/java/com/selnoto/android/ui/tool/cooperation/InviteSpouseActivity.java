package com.selnoto.android.ui.tool.cooperation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;

import okhttp3.Call;

/**
 * Invites the other half into the user's group by name and mobile. The caller gets RESULT_OK once
 * the server has added the partner.
 */
public class InviteSpouseActivity extends ToolbarActivity implements View.OnClickListener {

    private EditText mEtName;
    private EditText mEtMobile;

    public static Intent createIntent(Context context) {
        return new Intent(context, InviteSpouseActivity.class);
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(createIntent(activity), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_spouse);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtMobile = (EditText) findViewById(R.id.et_mobile);
        findViewById(R.id.btn_invite).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = mEtName.getText().toString().trim();
        String mobile = mEtMobile.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CustomToast.show(this, "请输入Ta的姓名");
            return;
        }
        if (!mobile.matches("1\\d{10}")) {
            CustomToast.show(this, "请输入正确的手机号");
            return;
        }
        MiniCustomerGroupMember partner = new MiniCustomerGroupMember();
        partner.setName(name);
        partner.setMobile(mobile);
        HttpClient.getInstance().post(ApiUrls.customerGroupMemberUrl, partner, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean result) {
                if (result == null || !result) {
                    CustomToast.show(InviteSpouseActivity.this, "邀请失败，请重试");
                    return;
                }
                CustomToast.show(InviteSpouseActivity.this, "邀请已发送");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                CustomToast.show(InviteSpouseActivity.this, "邀请失败，请重试");
            }
        });
    }
}
