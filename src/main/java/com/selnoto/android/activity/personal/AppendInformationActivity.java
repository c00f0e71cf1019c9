/*
 * Links a phone number to the account named by the unionId extra, using an SMS verification code.
 * Requesting a code validates the phone, shows a loading dialog, starts a countdown on the
 * get-code button and registers an SMS observer that fills in the code. Submitting validates both
 * fields and sends unionId, phone and code. It then stores the returned customer as the logged-in
 * user, updates the customer and returns RESULT_OK. Invalid fields are flagged through the
 * selected state of their views, and ClearErrorWatcher clears that state on the next edit.
 */
package com.selnoto.android.activity.personal;

import com.selnoto.android.util.UserSession;
import com.selnoto.android.ui.personal.ProtocolActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelix.lib.util.ToastUtils;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.AnalyticsUtil;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.AccountApi;
import com.selnoto.android.component.SmsCodeObserver;
import com.selnoto.android.component.CountdownTask;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCustomer;

import java.util.HashMap;
import java.util.Map;

public class AppendInformationActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;

    /**
     * Handed in by the caller and sent unchanged with the phone and code on submit.
     */
    private String unionId;
    private SmsCodeObserver smsCodeObserver;
    private LoadingDialog loadingDialog;
    private CountdownTask countDownTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_append_information);
        setTitle("微信登录");
        unionId = getIntent().getStringExtra("unionId");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer may still be registered after a code request, so it is unregistered here.
        // The countdown is cancelled so it stops updating the button.
        getContentResolver().unregisterContentObserver(smsCodeObserver);
        if (countDownTask != null) {
            countDownTask.cancel(true);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.append_information_get_code:
                // 获取验证码
                if (validatePhone()) {
                    loadingDialog.show();
                    Map<String, Object> param = new HashMap<String, Object>();
                    // The type value goes with the request; the password-recovery screen sends
                    // find instead.
                    param.put("type", "register");
                    ApiClient.request(String.format("/verificationCode/%s", phoneInput.getText().toString()), null, param, new JsonCallback(Boolean.class) {
                        @Override
                        public void onSuccess(Object o) {
                            onResult((Boolean) o);
                        }

                        public void onResult(Boolean sent) {
                            // Only a true result starts the countdown. False shows a toast and
                            // falls through to onFailure, which just closes the dialog.
                            if (sent) {
                                loadingDialog.dismiss();
                                // Any earlier countdown is cancelled first so two tasks never
                                // drive the same button.
                                if (countDownTask != null) {
                                    countDownTask.cancel(true);
                                }
                                countDownTask = new CountdownTask(getCodeButton);
                                countDownTask.execute();
                                // 注册短信接收监听器
                                getContentResolver().unregisterContentObserver(smsCodeObserver);
                                getContentResolver().registerContentObserver(SmsCodeObserver.SMS_URI, true, smsCodeObserver);
                            } else {
                                ToastUtils.show(AppendInformationActivity.this, "获取验证码失败");
                                onFailure();
                            }
                        }

                        @Override
                        public void onFailure() {
                            loadingDialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.append_information_submit:
                // 完成
                if (validatePhone() && validateCode()) {
                    loadingDialog.show();
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("unionId", unionId);
                    param.put("mobile", phoneInput.getText().toString().trim());
                    param.put("verificationCode", codeInput.getText().toString());
                    ApiClient.request("/wechat/relate", null, param, new JsonCallback(MiniCustomer.class) {
                        @Override
                        public void onSuccess(Object o) {
                            onResult((MiniCustomer) o);
                        }

                        @Override
                        public void onFailure() {
                            loadingDialog.dismiss();
                        }

                        public void onResult(MiniCustomer customer) {
                            // The customer is stored globally and the login saved before
                            // updateCustomer runs, so both stay in place even if that update
                            // fails. The dialog stays up until the update answers.
                            DalneLixApplicationLike.user = customer;
                            UserSession.saveLogin(AppendInformationActivity.this, customer.getUuid());
                            AnalyticsUtil.onEvent(AppendInformationActivity.this, "绑定手机");
                            AccountApi.updateCustomer(customer, new AccountApi.AccountCallback() {
                                @Override
                                public void onSuccess() {
                                    loadingDialog.dismiss();
                                    // Only a successful update reports RESULT_OK and closes the
                                    // screen. On failure the dialog closes and the user stays
                                    // here.
                                    setResult(RESULT_OK);
                                    AppendInformationActivity.this.finish();
                                }

                                @Override
                                public void onFailure() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    });

                }
                break;
            case R.id.append_information_protocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
        }
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.append_information_phone);
        codeInput = (EditText) findViewById(R.id.append_information_code);
        getCodeButton = (TextView) findViewById(R.id.append_information_get_code);

        loadingDialog = new LoadingDialog(this);
        smsCodeObserver = new SmsCodeObserver(this, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void onCodeReceived(String code) {
                // An incoming code is written only into an empty field, so it never overwrites
                // what the user typed.
                if (TextUtils.isEmpty(codeInput.getText())) {
                    codeInput.setText(code);
                }
            }
        });

        phoneInput.addTextChangedListener(new ClearErrorWatcher(phoneInput));
        // The code watcher is bound to the field's parent because validateCode marks the parent,
        // and the flag cleared must be the one that was set.
        codeInput.addTextChangedListener(new ClearErrorWatcher((View) codeInput.getParent()));
    }

    /**
     * Returns true only for a non-empty phone that StringUtils.isMobile accepts. Either failure
     * shows a toast and marks the field.
     */
    private boolean validatePhone() {
        String phone = phoneInput.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(this, "请输入手机号");
            markInvalid(phoneInput);
        } else if (!StringUtils.isMobile(phone)) {
            ToastUtils.show(this, "手机格式不正确");
            markInvalid(phoneInput);
        } else {
            return true;
        }
        return false;
    }

    private boolean validateCode() {
        if (StringUtils.isEmpty(codeInput.getText().toString())) {
            ToastUtils.show(this, "请输入验证码");
            markInvalid((View) codeInput.getParent());
            return false;
        }
        return true;
    }

    /**
     * Sets selected on the view and, recursively, on every descendant, so a container and all its
     * children show the invalid state. clearInvalid undoes it the same way.
     */
    private void markInvalid(View view) {
        view.setSelected(true);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                markInvalid(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void clearInvalid(View view) {
        view.setSelected(false);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearInvalid(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private class ClearErrorWatcher implements TextWatcher {

        private View boundView;

        public ClearErrorWatcher(View boundView) {
            this.boundView = boundView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Clears only when the bound view is flagged, so ordinary typing does no tree walk.
            if (boundView.isSelected()) {
                clearInvalid(boundView);
            }
        }
    }

}
