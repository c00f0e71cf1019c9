/*
 * Shows one MiniTimeLover's remark and a visibility switch, and offers a way to unbind. The item
 * comes from the intent, or from saved state after recreation. Tapping the remark row opens
 * TimeRemarkActivity, whose result updates the item, and toggling the switch posts the new
 * visibility to the server. Each successful change sets RESULT_OK with the updated item under
 * "miniTimeLover", so the caller gets the state after the last change. A failed visibility update
 * flips the switch back without posting again, and a RESULT_OK from the unbind screen closes this
 * one.
 */
package com.selnoto.android.ui.time;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.tool.cooperation.UnbindSpouseActivity;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniTimeLover;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

/**
 * 备注与时光可见性设置
 */
public class TimeSettingActivity extends ToolbarActivity {

    /**
     * Request codes that onActivityResult uses to tell the two child screens apart.
     */
    private static final int REQUEST_REMARK = 666;
    private static final int REQUEST_UNBIND = 667;

    @BindView(R.id.sc_time_visibility)
    SwitchCompat timeVisibilitySC;
    @BindView(R.id.tv_remark)
    TextView remarkTv;

    private MiniTimeLover lover;
    private LoadingDialog progressDialog;
    /**
     * True only while onVisibilityUpdateFailed resets the switch.
     */
    private boolean revertingVisibility;

    public static void start(Activity activity, MiniTimeLover lover, int requestCode) {
        Intent intent = new Intent(activity, TimeSettingActivity.class);
        intent.putExtra("miniTimeLover", lover);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_setting);
        ButterKnife.bind(this);

        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        setTitle("备注");
        progressDialog = new LoadingDialog(this);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelRequest();
            }
        });
        if (savedInstanceState != null) {
            lover = (MiniTimeLover) savedInstanceState.getSerializable("miniTimeLover");
        } else {
            lover = (MiniTimeLover) getIntent().getSerializableExtra("miniTimeLover");
        }
        // Without an item, the switch keeps its layout default and updateVisibility does nothing.
        if (lover != null) {
            if (!StringUtils.isEmpty(lover.getLoverRemark())) {
                remarkTv.setText(lover.getLoverRemark());
            }
            // The checked state is set before the listener is attached, so the initial value is
            // not posted to the server.
            timeVisibilitySC.setChecked(lover.isVisible());
        }
        timeVisibilitySC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 失败回滚开关时不再重新提交
                if (revertingVisibility) return;
                updateVisibility(isChecked);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("miniTimeLover", lover);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled remark edit or unbind changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REMARK:
                    String remark = data.getStringExtra("remarkName");
                    // An empty remark is ignored, and the old one stays on screen and in the item.
                    if (!StringUtils.isEmpty(remark)) {
                        remarkTv.setText(remark);
                        lover.setLoverRemark(remark);
                        setLoverResult();
                    }
                    break;
                case REQUEST_UNBIND:
                    // Closes with whatever result an earlier remark or visibility change already
                    // set.
                    finish();
                    break;
            }
        }
    }

    @OnClick({R.id.rl_remark, R.id.btn_unbind})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_remark:
                // The current remark is passed in so the edit screen starts from it.
                TimeRemarkActivity.start(this, lover.getLoverRemark(), REQUEST_REMARK);
                break;
            case R.id.btn_unbind:
                // Opens the unbind screen; its RESULT_OK closes this one through onActivityResult.
                UnbindSpouseActivity.start(this, null, REQUEST_UNBIND);
                break;
        }
    }

    /**
     * By the time this runs the switch already shows the new state, while the item changes only on
     * success. Example: turning the switch off sends visible=false, and on failure
     * setChecked(true) restores it.
     */
    private void updateVisibility(final boolean visible) {
        if (!hasLover()) return;
        progressDialog.show();
        Map<String, Object> param = new HashMap<>();
        param.put("id", lover.getId());
        param.put("visible", visible);
        HttpClient.getInstance().post(ApiUrls.timeLoverVisibleUrl, null, param, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean response) {
                onVisibilityUpdated(visible);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                onVisibilityUpdateFailed(visible);
            }
        });
    }

    private void onVisibilityUpdated(boolean visible) {
        // Cancelling the dialog also runs cancelRequest through its cancel listener.
        progressDialog.cancel();
        lover.setVisible(visible);
        setLoverResult();
    }

    private void onVisibilityUpdateFailed(boolean visible) {
        progressDialog.cancel();
        // 恢复原来的状态
        revertingVisibility = true;
        // !visible is the state the switch had before the toggle.
        timeVisibilitySC.setChecked(!visible);
        revertingVisibility = false;
        CustomToast.show(this, "操作失败");
    }

    private boolean hasLover() {
        return lover != null;
    }

    private void cancelRequest() {
        HttpClient.getInstance().cancel(ApiUrls.timeLoverVisibleUrl);
    }

    /**
     * Sets the result without finishing, so the caller gets the latest item whenever this screen
     * closes.
     */
    private void setLoverResult() {
        Intent intent = new Intent();
        intent.putExtra("miniTimeLover", lover);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onDestroy() {
        cancelRequest();
        super.onDestroy();
    }
}
