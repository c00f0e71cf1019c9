/*
 * Changes the user's password in one of two modes chosen from the launching intent. With a
 * verificationCode extra, the old-password row is hidden and the new password is posted to the
 * reset endpoint together with that code. Without it, the old-password row is shown and the old
 * and new passwords are posted to the update endpoint. Both callbacks report through the handler,
 * which dismisses the loading dialog and either closes the screen or shows the server's text.
 */
package com.selnoto.android.activity.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalnelix.lib.util.ToastUtils;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.widget.dialog.LoadingDialog;

import java.util.HashMap;

public class ResetActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout originalPasswordLayout;
    private EditText originalPasswordInput;
    private EditText passwordInput, passwordAgainInput;
    /**
     * Set once in initView from whether the verificationCode extra exists; decides which endpoint
     * onClick uses.
     */
    private boolean hasVerificationCode;
    private String verificationCode;
    private LoadingDialog loadingDialog;
    /**
     * Code 1 closes the screen and shows a success toast; code 2 shows msg.obj as text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 1:
                    finish();
                    ToastUtils.makeText(ResetActivity.this, "重设密码成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ToastUtils.makeText(ResetActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_reset);
        setTitle("修改密码");
        loadingDialog = new LoadingDialog(this);
        initView();
    }

    private void initView() {
        getWindow().setBackgroundDrawableResource(R.color.background);
        originalPasswordLayout = (LinearLayout) findViewById(R.id.reset_original_password_layout);
        originalPasswordInput = (EditText) findViewById(R.id.reset_original_password);
        // A null extra means no code was passed, which selects the old-password mode.
        verificationCode = getIntent().getStringExtra("verificationCode");
        if (verificationCode == null) {
            originalPasswordLayout.setVisibility(View.VISIBLE);
            hasVerificationCode = false;
        } else {
            originalPasswordLayout.setVisibility(View.GONE);
            hasVerificationCode = true;
        }
        passwordInput = (EditText) findViewById(R.id.reset_password);
        passwordAgainInput = (EditText) findViewById(R.id.reset_password_again);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_btn:
                // Only equality of the two fields is checked here; length and characters are left
                // to the server.
                if (!passwordInput.getText().toString().equals(passwordAgainInput.getText().toString())) {
                    ToastUtils.show(this, "两次密码输入不一致，请再次输入");
                } else {
                    // Shown before either request and dismissed by the handler, so each callback
                    // path must send a message.
                    loadingDialog.show();
                    if (hasVerificationCode) {
                        // One Message with what 2 per tap, shared by onSuccess and onFailure,
                        // which fill obj with the server reply or a network error string.
                        final Message msg = new Message();
                        msg.what = 2;
                        HashMap<String, Object> reset = new HashMap<String, Object>();
                        // The mobile number comes from the intent extra named moblie; the other
                        // branch reads the extra named mobile.
                        reset.put("mobile", getIntent().getStringExtra("moblie"));
                        reset.put("verificationCode", verificationCode);
                        reset.put("password", passwordInput.getText().toString());
                        ApiClient.post("/resetPwd", null, reset, new JsonCallback<String>(String.class) {

                            @Override
                            public void onSuccess(String result) {
                                // Any non-null reply other than "success" is shown to the user as
                                // the error message; null counts as a network failure.
                                if (result != null) {
                                    if (result.equals("success")) {
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        msg.obj = result;
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    onFailure();
                                }

                            }

                            @Override
                            public void onFailure() {
                                msg.obj = "网络连接异常";
                                handler.sendMessage(msg);
                            }
                        });
                    } else {
                        final Message msg = new Message();
                        msg.what = 2;
                        HashMap<String, Object> reset = new HashMap<String, Object>();
                        reset.put("mobile", getIntent().getStringExtra("mobile"));
                        reset.put("originalPwd", originalPasswordInput.getText().toString());
                        reset.put("newPwd", passwordInput.getText().toString());
                        // Sends the typed old password as originalPwd and the new one as newPwd.
                        ApiClient.post("/customer/updatePassword", null, reset, new JsonCallback<String>(String.class) {

                            @Override
                            public void onSuccess(String result) {
                                if (result != null) {
                                    if (result.equals("success")) {
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        msg.obj = result;
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    onFailure();
                                }

                            }

                            @Override
                            public void onFailure() {
                                msg.obj = "网络连接异常";
                                handler.sendMessage(msg);
                            }
                        });

                    }
                }
                break;
        }
    }

}
