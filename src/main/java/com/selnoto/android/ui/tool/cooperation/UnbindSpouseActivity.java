/*
 * Shows the two partners of a couple group and lets the user unbind them after a confirmation
 * dialog. The group comes either from an intent extra or, when that is absent, from a server
 * request whose answer arrives as an EventBus event; both paths end in showCouple, which fills the
 * bride and groom views. Confirming the dialog sends the unbind request, and a BooleanResult event
 * then decides whether the screen closes with RESULT_OK or only with a failure toast.
 */
package com.selnoto.android.ui.tool.cooperation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.dialog.MessageDialog;
import com.selnoto.common.mini.domain.MiniCustomerGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnbindSpouseActivity extends ToolbarActivity {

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

    private MiniCustomerGroup group;

    /**
     * Launches the screen for a result. A null group leaves the extra out, so the screen fetches
     * the group itself. The caller gets RESULT_OK only after a successful unbind.
     */
    public static void start(Activity activity, MiniCustomerGroup group, int requestCode) {
        Intent starter = new Intent(activity, UnbindSpouseActivity.class);
        if (group!=null) {
            starter.putExtra("group", group);
        }
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_spouse);
        ButterKnife.bind(this);

        // Registered before loadGroupFromIntent so the group response, which arrives as an event,
        // already has a subscriber; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        loadGroupFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadGroupFromIntent() {
        if (getIntent().hasExtra("group")) {
            group = (MiniCustomerGroup) getIntent().getSerializableExtra("group");
            showCouple();
        }else {
            ApiRequests.loadCustomerGroup();
        }
    }

    private void showCouple() {
        // The tip text says the creator's account keeps the wedding content and the partner's
        // account is cleared back to its state before binding.
        mTvUnbindTips.setText(String.format("1.当前结婚时光、结婚工具、亲友人员全部内容" +
                "将保留在%s的账号中；\n2.%s的账号将清空以上内容，恢复成绑定前的内容状态。", group.getCreator().getName(), group.getPartner().getName()));
        // The creator fills the bride side only when its identity equals the bride string. Any
        // other identity puts the partner on the bride side and the creator on the groom side.
        if (group.getCreator().getIdentity().equals("新娘")){
            mTvNameBride.setText(group.getCreator().getName());
            mIvBride.setImageUrl(group.getCreator().getHeadImageUrl());
            mTvNameGroom.setText(group.getPartner().getName());
            mIvGroom.setImageUrl(group.getPartner().getHeadImageUrl());
        }else{
            mTvNameBride.setText(group.getPartner().getName());
            mIvBride.setImageUrl(group.getPartner().getHeadImageUrl());
            mTvNameGroom.setText(group.getCreator().getName());
            mIvGroom.setImageUrl(group.getCreator().getHeadImageUrl());
        }
    }

    private void unbindSpouse() {
        // Returns nothing; this screen reacts to results only through its EventBus subscribers
        // below. Does nothing until the group has been loaded.
        if (group == null) {
            return;
        }
        ApiRequests.submit(group.getId());
    }

    @OnClick(R.id.btn_unbind)
    public void onClick() {
        new MessageDialog.Builder(this).setMessage("确定与Ta解除绑定？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unbindSpouse();
                    }
                }).setNegativeButton("取消", null)
                .show();
    }

    /**
     * Runs on the main thread so showCouple can touch views. A failed group request closes the
     * screen, because there is nothing to show.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupMineEvent(ResultTypes.CustomerGroupResult event) {
        MiniCustomerGroup group = event.group;
        if (event.isSuccess()) {
            this.group = group;
            showCouple();
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnbindGroupEvent(ResultTypes.BooleanResult event){
        Boolean success = event.success;
        if (event.isSuccess()&& success){
            CustomToast.show(this, "解绑成功");
            setResult(RESULT_OK);
            finish();
        }else{
            CustomToast.show(this, "解绑失败，请重试");
            finish();
        }
    }
}
