/*
 * Lets the user rename a collaboration group and returns the new name to the caller as an activity
 * result. The group arrives as a serializable extra and fills the name field. Tapping OK checks
 * that the text is not empty and differs from the current name, then sends a PUT to the group's
 * path with the name as a parameter. Only a true response sets RESULT_OK with the name and closes
 * the screen; any other outcome leaves the screen open.
 */
package com.selnoto.android.activity.tool.cooperation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.MaxLengthFilter;
import com.selnoto.android.component.NicknameFilter;
import com.selnoto.common.mini.domain.MiniCustomerGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑协作群名称
 */
public class SetGroupNameActivity extends BaseActivity3 {

    @BindView(R.id.et_name)
    EditText mEtName;

    private MiniCustomerGroup group;

    /**
     * Starts for a result, so the caller receives the new name under "name" with its own reqCode.
     */
    public static void start(Activity activity, MiniCustomerGroup group, int reqCode) {
        Intent intent = new Intent(activity, SetGroupNameActivity.class);
        intent.putExtra("group", group);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_project_name);

        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        // The group extra must be present, because the name prefill and the later id and name
        // checks all read it.
        group = (MiniCustomerGroup) getIntent().getSerializableExtra("group");
        mEtName.setText(group.getName());
        // The filters are set after the prefill, so they act only on later edits.
        mEtName.setFilters(new InputFilter[]{new MaxLengthFilter(30), new NicknameFilter()});
    }

    @OnClick(R.id.btn_ok)
    public void onClick() {
        if (validateName()) {
            saveName();
        }
    }

    private boolean validateName() {
        boolean valid = false;
        if (TextUtils.isEmpty(mEtName.getText())) {
            ToastUtil.show(this, "名称不能为空");
        } else if (mEtName.getText().toString().equals(group.getName())) {
            ToastUtil.show(this, "名称不能一样");
        } else {
            valid = true;
        }
        return valid;
    }

    private void saveName() {
        Map<String, String> params = new HashMap<>();
        final String name = mEtName.getText().toString();
        params.put("name", name);

        // For example, renaming group 12 sends PUT /customerGroup/12 with the name parameter, and
        // the reply is read as a Boolean.
        ApiClient.put("/customerGroup/" + group.getId(), params, null, new ApiCallback(Boolean.class) {
            @Override
            public void onSuccess(Object result) {
                onResult((Boolean) result);
            }

            @Override
            public void onFailure() {

            }

            public void onResult(Boolean renamed) {
                if (!renamed) {
                    onFailure();
                } else {
                    ToastUtil.show(SetGroupNameActivity.this, "修改名称成功");
                    Intent result = new Intent();
                    // The name that was sent is returned, even if the text was edited while the
                    // request was pending.
                    result.putExtra("name", name);
                    setResult(RESULT_OK, result);
                    finish();
                    EventTracker.onEventValues(SetGroupNameActivity.this, "协作群编辑名称页-修改名称", new String[0]);
                }
            }
        });
    }

}
