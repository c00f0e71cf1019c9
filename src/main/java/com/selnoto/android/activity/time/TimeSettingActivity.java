/*
 * Settings screen for one time-lover record. It shows and edits the record's remark, toggles
 * whether the record is visible and opens the unbind screen. The record arrives under
 * "miniTimeLover" from the intent or from saved state. Each local change is written into that
 * record and handed back to the caller through setResult under the same key. A visibility change
 * posts to /timeLover/visible while a cancelable loading dialog shows, and a failure puts the
 * switch back.
 */
package com.selnoto.android.activity.time;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.RequestHandle;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.TimeRemarkActivity;
import com.selnoto.android.activity.tool.cooperation.UnbindSpouseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniTimeLover;

import java.util.HashMap;
import java.util.Map;

/**
 * 时光设置页
 */
public class TimeSettingActivity extends BaseActivity3 {

    /**
     * Request codes that tell onActivityResult whether the remark screen or the unbind screen
     * returned.
     */
    private static final int REQUEST_REMARK = 666;
    private static final int REQUEST_UNBIND = 667;

    @BindView(R.id.sc_time_visibility)
    SwitchCompat timeVisibilitySC;
    @BindView(R.id.tv_remark)
    TextView remarkTv;

    private LoadingDialog loadingDialog;

    private MiniTimeLover lover;
    /**
     * Handle of the latest visibility post, kept for cancelRequest. It is null until the switch is
     * first toggled.
     */
    private RequestHandle request;
    /**
     * True while the switch is being put back after a failed post, so that change is not posted.
     */
    private boolean revertingVisible;

    /**
     * The caller gets the updated record back under "miniTimeLover" whenever a change here
     * succeeds.
     */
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

        setup(savedInstanceState);
    }

    private void setup(Bundle savedInstanceState) {
        setTitle("备注");
        loadingDialog = new LoadingDialog(this);
        // Ties user dismissal of the loading dialog to cancelRequest.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelRequest();
            }
        });

        // Saved state is read before the intent, so remark or visibility changes made before
        // recreation are kept.
        if (savedInstanceState != null) {
            lover = (MiniTimeLover) savedInstanceState.getSerializable("miniTimeLover");
        } else {
            lover = (MiniTimeLover) getIntent().getSerializableExtra("miniTimeLover");
        }

        // With no record, the views keep their layout defaults and hasLover blocks any visibility
        // post.
        if (lover != null) {
            if (!StringUtils.isEmpty(lover.getLoverRemark())) {
                remarkTv.setText(lover.getLoverRemark());
            }
            // The checked state is set before the listener is attached, so showing the stored
            // value does not start a post.
            timeVisibilitySC.setChecked(lover.isVisible());
        }

        timeVisibilitySC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!revertingVisible) {
                    updateVisible(isChecked);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("miniTimeLover", lover);
    }

    /**
     * The persistable variant stores the record under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        outState.putSerializable("miniTimeLover", lover);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Results other than RESULT_OK from either screen are ignored.
        if (responseCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REMARK:
                    String remarkName = intent.getStringExtra("remarkName");
                    // An empty remark name is ignored. Otherwise the view and the record are both
                    // updated and the record is returned to the caller.
                    if (!StringUtils.isEmpty(remarkName)) {
                        remarkTv.setText(remarkName);
                        lover.setLoverRemark(remarkName);
                        returnResult();
                    }
                    break;

                case REQUEST_UNBIND:
                    // After a successful unbind this screen closes too, and the result it passes
                    // back is whatever returnResult last set.
                    finish();
                    break;
            }
        }
    }

    @OnClick({R.id.rl_remark, R.id.btn_unbind})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_remark:
                TimeRemarkActivity.start(this, lover.getLoverRemark(), REQUEST_REMARK);
                break;

            case R.id.btn_unbind:
                // Opens the unbind screen with null as its second argument and waits for its
                // result.
                UnbindSpouseActivity.start(this, null, REQUEST_UNBIND);
                break;
        }
    }

    /**
     * Does nothing when there is no record. Otherwise it shows the loading dialog and posts the
     * record id with the requested flag.
     */
    private void updateVisible(final boolean visible) {
        if (hasLover()) {
            loadingDialog.show();

            Map<String, Object> param = new HashMap<>();
            param.put("id", lover.getId());
            param.put("visible", visible);
            request = ApiClient.post("/timeLover/visible", null, param, new ApiCallback(Boolean.class) {

                @Override
                public void onSuccess(Object result) {
                    onResult((Boolean) result);
                }

                @Override
                public void onFailure() {
                    onVisibleFailed(visible);
                }

                // Any successful response leads to onVisibleSaved with the value that was
                // requested, not the value in the response.
                public void onResult(Boolean success) {
                    onVisibleSaved(visible);
                }
            });
        }
    }

    /**
     * Writes the new flag into the record only after the server call returns, then sets it as the
     * result.
     */
    private void onVisibleSaved(boolean visible) {
        loadingDialog.cancel();

        lover.setVisible(visible);

        returnResult();
    }

    private void onVisibleFailed(boolean visible) {
        loadingDialog.cancel();

        revertingVisible = true;
        timeVisibilitySC.setChecked(!visible);
        revertingVisible = false;

        ToastUtil.show(this, "操作失败");
    }

    private boolean hasLover() {
        return lover != null;
    }

    /**
     * Acts only when a post has been made. It runs when the loading dialog is canceled and in
     * onDestroy.
     */
    private void cancelRequest() {
        if (request != null) {
            request.cancel(true);
        }
    }

    /**
     * Only sets the result and does not finish. Each call replaces the earlier result, and the
     * caller sees the last one when the screen closes.
     */
    private void returnResult() {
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
