/*
 * Lets the user edit a remark name of at most 10 characters, submit it to the server, and return
 * the new name to the calling activity. The starting text comes from the intent extra, or from
 * saved state after recreation. confirm checks that the input is not empty, and submit posts it
 * while a cancellable loading dialog is shown. A true reply ends in finishWithResult, which
 * returns the text under "remarkName" with RESULT_OK. Any other reply or a failure shows an error
 * toast and keeps the screen open. The request is cancelled by its URL when the dialog is
 * cancelled or the activity is destroyed.
 */
package com.selnoto.android.ui.time;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.util.KeyboardUtil;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.MaxLengthFilter;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.widget.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 备注名编辑
 */
public class TimeRemarkActivity extends ToolbarActivity {

    /**
     * Public field assigned by the generated binding.
     */
    @BindView(R.id.edt_remark_input)
    public EditText mEdtText;

    /**
     * Holds only the starting value; edits stay in the EditText and are not copied here.
     */
    private String remark;
    private LoadingDialog progressDialog;

    /**
     * The caller receives the edited name in onActivityResult under the same "remarkName" key when
     * the result is RESULT_OK.
     */
    public static void start(Activity activity, String remarkName, int requestCode) {
        Intent intent = new Intent(activity, TimeRemarkActivity.class);
        intent.putExtra("remarkName", remarkName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_remark);
        ButterKnife.bind(this);

        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        // Saved state is preferred over the intent, so a recreated screen reads the value it saved
        // itself.
        if (savedInstanceState != null) {
            remark = savedInstanceState.getString("remarkName");
        } else {
            remark = getIntent().getStringExtra("remarkName");
        }
        mEdtText.requestFocus();
        // MaxLengthFilter gets a limit of 10 and a listener for hitting it; setFilters replaces
        // any filters set in the layout.
        mEdtText.setFilters(new InputFilter[]{new MaxLengthFilter(10, new MaxLengthFilter.MaxLengthListener() {
            @Override
            public void onLimitReached() {
                CustomToast.show(TimeRemarkActivity.this, "字数不能超过10");
            }
        })});
        if (!StringUtils.isEmpty(remark)) {
            mEdtText.setText(remark);
            // Places the cursor after the last character; for "abc" the selection is set to 3.
            mEdtText.setSelection(remark.length());
        }
        KeyboardUtil.showKeyboard(this, mEdtText);

        progressDialog = new LoadingDialog(this);
        // Cancelling the dialog, for example with back, cancels the remark request by its URL.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelRemarkRequest();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("remarkName", remark);
    }

    private void cancelRemarkRequest() {
        HttpClient.getInstance().cancel(ApiUrls.timeLoverRemarkUrl);
    }

    @OnClick(R.id.btn_confirm)
    public void confirm(View view) {
        // Empty input stops here with a toast, and nothing is sent.
        if (!checkInput()) return;
        submit();
    }

    /**
     * 提交备注到服务器
     */
    private void submit() {
        // When no user is logged in, nothing is sent and no message is shown.
        if (DalneLixApplicationLike.isLogin()) {
            progressDialog.show();
            Map<String, Object> param = new HashMap<>();
            // cid is the logged-in user's id, not a value passed to this screen.
            param.put("cid", DalneLixApplicationLike.user.getId());
            param.put("remark", mEdtText.getText().toString());
            HttpClient.getInstance().post(ApiUrls.timeLoverRemarkUrl, null, param, new JsonCallback(Boolean.class) {
                @Override
                public void onSuccess(Object o) {
                    onRemarkResult((Boolean) o);
                }

                @Override
                public void onFailure(okhttp3.Call call, Exception e) {
                    onSubmitFailed();
                }

                public void onRemarkResult(Boolean response) {
                    // Only a true response returns the result and closes the screen; a false or
                    // missing one closes the loading dialog and shows an error.
                    if (Boolean.TRUE.equals(response)) {
                        finishWithResult();
                    } else {
                        onSubmitFailed();
                    }
                }
            });
        }
    }

    /**
     * 把新的备注名返回给调用方
     */
    private void finishWithResult() {
        // cancel also runs the dialog's cancel listener, so cancelRemarkRequest runs for a request
        // that has already finished.
        progressDialog.cancel();
        Intent intent = new Intent();
        // Returns the text as typed, which checkInput has already found to be non-empty.
        intent.putExtra("remarkName", mEdtText.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void onSubmitFailed() {
        // As in finishWithResult, cancelling the dialog also calls cancelRemarkRequest.
        progressDialog.cancel();
        CustomToast.show(this, "操作失败");
    }

    private boolean checkInput() {
        // Only emptiness is checked, so a remark made only of spaces passes.
        if (mEdtText.getText().toString().length() > 0) {
            return true;
        } else {
            CustomToast.show(this, "备注名不能为空");
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a request that may still be running when the screen goes away.
        cancelRemarkRequest();
        super.onDestroy();
    }
}
