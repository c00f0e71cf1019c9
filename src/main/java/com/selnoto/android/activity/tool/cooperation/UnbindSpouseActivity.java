/*
 * Shows both members of a couple's group and lets the user end the pairing. onCreate binds the
 * views, then loads the group from the "group" extra or, when that extra is absent, from GET
 * /customerGroup/mine. showGroupInfo fills the bride and groom slots and the tips text. Tapping
 * the unbind button opens a confirmation dialog, and only its positive button sends the PUT unbind
 * request. A true reply sets RESULT_OK and closes the screen, so a caller that used start receives
 * the result under its requestCode.
 */
package com.selnoto.android.activity.tool.cooperation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.component.ObjectCallback;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.widget.dialog.MessageDialog;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.common.mini.domain.MiniCustomerGroup;

import java.util.Map;

/**
 * 功能: 解绑配偶
 */
public class UnbindSpouseActivity extends BaseActivity3 {

    /**
     * Set by initGroup from the extra, or by onGroupFetched after the request; it stays null until
     * then, which unbindSpouse checks.
     */
    private MiniCustomerGroup customerGroup;
    @BindView(R.id.iv_bride)
    AvatarImageView mIvBride;
    @BindView(R.id.tv_name_bride)
    TextView mTvNameBride;
    @BindView(R.id.iv_groom)
    AvatarImageView mIvGroom;
    @BindView(R.id.tv_name_groom)
    TextView mTvNameGroom;
    @BindView(R.id.tv_unbind_tips)
    TextView mTvUnbindTips;


    /**
     * Launches this screen for a result; with a null group the extra is left out, which makes
     * initGroup fetch the current user's group from the server instead.
     */
    public static void start(Activity activity, MiniCustomerGroup customerGroup, int requestCode) {
        Intent intent = new Intent(activity, UnbindSpouseActivity.class);
        if (customerGroup != null) {
            intent.putExtra("group", customerGroup);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_spouse);
        ButterKnife.bind(this);
        initGroup();
    }

    private void initGroup() {
        if (getIntent().hasExtra("group")){
            customerGroup = (MiniCustomerGroup) getIntent().getSerializableExtra("group");
            showGroupInfo();
        }
        else {
            fetchGroup();
        }
    }

    private void fetchGroup() {
        // The null map sends no query parameters; on error the screen closes, since showGroupInfo
        // cannot run without a group.
        ApiClient.get("/customerGroup/mine", (Map) null, new ObjectCallback(MiniCustomerGroup.class) {
            @Override
            public void onSuccess(Object result) {
                onGroupFetched((MiniCustomerGroup) result);
            }

            @Override
            public void onError() {
                finish();
            }
        });
    }

    private void onGroupFetched(MiniCustomerGroup group) {
        customerGroup = group;
        showGroupInfo();
    }

    private void showGroupInfo() {
        // The creator keeps the shared content and the partner's account is cleared, so the first
        // placeholder takes the creator's name and the second the partner's.
        mTvUnbindTips.setText(String.format("1.当前结婚时光、结婚工具、亲友人员全部内容将保留在%s的账号中；\n2.%s的账号将清空以上内容，恢复成绑定前的内容状态。",
                customerGroup.getCreator().getName(), customerGroup.getPartner().getName()));
        // The layout has fixed bride and groom slots, so placement follows the creator's identity:
        // a creator whose identity is 新娘 goes on the bride side and the partner on the groom side,
        // and any other identity swaps them.
        if (customerGroup.getCreator().getIdentity().equals("新娘")) {
            mTvNameBride.setText(customerGroup.getCreator().getName());
            mIvBride.setImageUrl(customerGroup.getCreator().getHeadImageUrl());
            mTvNameGroom.setText(customerGroup.getPartner().getName());
            mIvGroom.setImageUrl(customerGroup.getPartner().getHeadImageUrl());
        }
        else {
            mTvNameBride.setText(customerGroup.getPartner().getName());
            mIvBride.setImageUrl(customerGroup.getPartner().getHeadImageUrl());
            mTvNameGroom.setText(customerGroup.getCreator().getName());
            mIvGroom.setImageUrl(customerGroup.getCreator().getHeadImageUrl());
        }
    }

    private void unbindSpouse() {
        // Reads customerGroup, so this does nothing until initGroup has set it; the confirm
        // button can be tapped before fetchGroup returns.
        if (customerGroup == null) {
            return;
        }
        // The path embeds the group id, so group 42 gives /customerGroup/42/unbind; body and
        // params are both null and the reply is read as a Boolean.
        ApiClient.put("/customerGroup/" + customerGroup.getId() + "/unbind", null, null, new ObjectCallback(Boolean.class) {
            @Override
            public void onSuccess(Object result) {
                onUnbindResult((Boolean) result);
            }

            @Override
            public void onError() {
            }

            // A true reply shows a success toast, sets RESULT_OK for the starting activity and
            // closes; false shows a retry toast and keeps the screen open so the user can tap
            // again.
            public void onUnbindResult(Boolean result) {
                if (result) {
                    ToastUtil.show(UnbindSpouseActivity.this, "解绑成功");
                    setResult(RESULT_OK);
                    finish();
                }
                else {
                    ToastUtil.show(UnbindSpouseActivity.this, "解绑失败，请重试");
                    // Routes the false reply to the same handler as a request error, which does
                    // nothing further here.
                    onError();
                }
            }
        });
    }

    @OnClick(R.id.btn_unbind)
    public void onClick() {
        // The request is sent only from the positive button; the negative button has a null
        // listener and just closes the dialog.
        new MessageDialog.Builder(this).setMessage("确定与Ta解除绑定？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unbindSpouse();
            }
        }).setNegativeButton("取消", null).show();
        // Logged on every tap of the unbind button, whether or not the user then confirms.
        EventTracker.onEvent(this,"账号解绑页-解除关系");
    }
}
