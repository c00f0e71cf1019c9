/*
 * Lets the user edit a remark name of up to 10 characters and post it to the server. start() opens
 * the screen for a result with the current name as an extra, and initView() prefills the field
 * from saved state or that extra. The confirm button checks that the text is not empty before
 * submitRemark() posts it. A true reply returns the name under "remarkName" with RESULT_OK, and
 * any failure keeps the screen open with a toast. The shared request handle lets a dialog cancel
 * or onDestroy abort the request.
 */
package com.selnoto.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.RequestHandle;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.c.ApiClient;
import com.selnoto.android.common.util.KeyboardUtil;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.MaxLengthFilter;
import com.selnoto.android.ui.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class TimeRemarkActivity extends BaseActivity3 {
    @BindView(R.id.edt_remark_input)
    public EditText mEdtText;
    private LoadingDialog dialog;
    private RequestHandle call;
    private String remarkName;

    /**
     * The caller gets the edited name back under the same "remarkName" key in onActivityResult for
     * this requestCode.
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

    private void initView(Bundle state) {

        // Saved state wins over the launch intent, so a recreated screen uses the name stored by
        // onSaveInstanceState.
        if (state != null) {
            remarkName = state.getString("remarkName");
        } else {
            remarkName = getIntent().getStringExtra("remarkName");
        }

        mEdtText.requestFocus();
        // setFilters replaces the whole filter array, so this 10-character limit is the only
        // filter on the field.
        mEdtText.setFilters(new InputFilter[]{new MaxLengthFilter(10, new MaxLengthFilter.MaxLengthListener() {
            @Override
            public void onLimitReached() {
                ToastUtil.show(TimeRemarkActivity.this, "字数不能超过10");
            }
        })});
        if (!StringUtils.isEmpty(remarkName)) {
            mEdtText.setText(remarkName);
            // Places the cursor after the prefilled text, e.g. a 3-character name leaves it at
            // index 3.
            mEdtText.setSelection(remarkName.length());

        }
        KeyboardUtil.showKeyboard(this, mEdtText);
        dialog = new LoadingDialog(this);
        // Cancelling the loading dialog, such as with the back key, aborts the pending request
        // through cancelRequest().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelRequest();
            }
        });


    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString("remarkName", remarkName);
    }

    /**
     * call stays null until the first submit, and passing true lets a request that is already
     * running be interrupted.
     */
    private void cancelRequest() {
        if (call != null) {
            call.cancel(true);
        }
    }

    @OnClick(R.id.btn_confirm)
    public void confirm(View view) {
        if (isRemarkValid()) {
            submitRemark();
        }
    }

    private void submitRemark() {
        // When no user is logged in, the method returns without showing the dialog or sending
        // anything.
        if (DalneLixApplicationLike.isLogin()) {
            dialog.show();
            Map<String, Object> params = new HashMap<>();
            // The server gets the user id as cid and the field text exactly as typed, with no
            // trimming.
            params.put("cid", DalneLixApplicationLike.user.getId());
            params.put("remark", mEdtText.getText().toString());

            call = ApiClient.request("/timeLover/remark", null, params, new ApiCallback(Boolean.class) {
                @Override
                public void onSuccess(Object result) {
                    onResult((Boolean) result);
                }

                @Override
                public void onFailure() {
                    showSubmitError();
                }

                public void onResult(Boolean remark) {
                    // A false or missing result closes the loading dialog and shows an error.
                    if (Boolean.TRUE.equals(remark)) {
                        returnResult();
                    } else {
                        showSubmitError();
                    }
                }

            });
        }
    }


    private void returnResult() {
        dialog.cancel();
        Intent intent = new Intent();
        intent.putExtra("remarkName", mEdtText.getText().toString());
        setResult(Activity.RESULT_OK,intent);
        this.finish();
    }

    private void showSubmitError() {
        dialog.cancel();
        ToastUtil.show(this, "操作失败");
    }

    private boolean isRemarkValid() {
        // Only empty text is rejected, so a single space has length 1 and passes.
        if (mEdtText.getText().toString().length() > 0) {
            return true;
        } else {
            ToastUtil.show(this, "备注名不能为空");
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still in flight so it does not outlive the activity.
        cancelRequest();
        super.onDestroy();
    }
}
