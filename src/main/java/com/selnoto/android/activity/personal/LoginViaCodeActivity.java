/*
 * Logs a user in with a mobile number and an SMS verification code. Getting a code posts a
 * login-type code request, starts a countdown on the get-code button and registers an SMS observer
 * that fills in the code field. Logging in first asks the server for the number's status, then
 * logs in by code. A new user is sent to the append-info screen, a user without a password to the
 * append-password screen, and anyone else finishes with RESULT_OK at once. When either append
 * screen returns, this screen ends with RESULT_OK. An unregistered number can end it with
 * RESULT_REGISTER instead.
 */
package com.selnoto.android.activity.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity2;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ClearButtonWatcher;
import com.selnoto.android.component.CountdownTask;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;
import com.selnoto.android.component.ClearErrorWatcher;
import com.selnoto.android.component.SmsCodeObserver;
import com.selnoto.android.ui.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginViaCodeActivity extends BaseActivity2 {

    /**
     * -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a register
     * request from a login or a back.
     */
    public static final int RESULT_REGISTER = -2;
    private static final int REQUEST_APPEND_INFO = 0;
    private static final int REQUEST_APPEND_PASSWORD = 1;
    private InputMethodManager inputMethodManager;
    private ImageView clearButton;
    private EditText mobileInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView loginButton;

    private SmsCodeObserver smsObserver;
    private CountdownTask countdownTask;
    private LoadingDialog loadingDialog;

    /**
     * The optional mobile extra fills in the number field and moves focus to the code field, read
     * in initViews.
     */
    public static void start(Activity activity, String mobile, int requestCode) {
        Intent intent = new Intent(activity, LoginViaCodeActivity.class);
        intent.putExtra("mobile", mobile);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_via_code);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task is created only after a code has been sent successfully, so it may still be
        // null here.
        if (countdownTask != null) {
            countdownTask.cancel(true);
        }
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both append screens end the login the same way, whatever result code they return,
        // because the login succeeded before either was opened.
        switch (requestCode) {
            case REQUEST_APPEND_INFO:
            case REQUEST_APPEND_PASSWORD:
                finishLogin();
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_clear:
                mobileInput.setText("");
                mobileInput.requestFocus();
                inputMethodManager.showSoftInput(mobileInput, 0);
                break;
            case R.id.tv_get_code:
                // Only the number is checked before requesting a code. The code field is checked
                // only at login.
                if (checkMobileInput()) {
                    sendVerificationCode(mobileInput.getText().toString());
                }
                break;
            case R.id.tv_login:
                // && short-circuits, so an invalid number shows only its own error and the code
                // field is not checked.
                if (checkMobileInput() && checkCodeInput()) {
                    loginByMobile(mobileInput.getText().toString(), codeInput.getText().toString());
                }
                break;
        }
    }

    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        smsObserver = new SmsCodeObserver(this, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void onCodeReceived(String code) {
                // The field is filled only while it is empty, so a code the user already typed is
                // never overwritten. The cursor then moves to the end of the filled text.
                if (TextUtils.isEmpty(codeInput.getText())) {
                    codeInput.setText(code);
                    codeInput.setSelection(codeInput.length());
                }
            }
        });
        loadingDialog = new LoadingDialog(this);
        clearButton = $(R.id.iv_clear);
        mobileInput = $(R.id.et_mobile);
        codeInput = $(R.id.et_code);
        getCodeButton = $(R.id.tv_get_code);
        loginButton = $(R.id.tv_login);

        mobileInput.addTextChangedListener(new ClearButtonWatcher(clearButton));
        mobileInput.addTextChangedListener(new ClearErrorWatcher((View) mobileInput.getParent()));
        mobileInput.setOnFocusChangeListener(new FocusHighlightListener(((View) mobileInput.getParent())));

        codeInput.addTextChangedListener(new ClearErrorWatcher((View) codeInput.getParent()));
        codeInput.setOnEditorActionListener(new EnterKeyClickListener(loginButton));
        codeInput.setOnFocusChangeListener(new FocusHighlightListener((View) codeInput.getParent()));

        // Without the extra, focus stays where the layout puts it.
        if (getIntent().hasExtra("mobile")) {
            String mobile = getIntent().getStringExtra("mobile");
            mobileInput.setText(mobile);
            codeInput.requestFocus();
        }
    }

    private void loginByMobile(final String mobile, final String code) {
        loadingDialog.show();

        // The status is checked before logging in, so an unregistered number gets the register
        // offer instead of a login attempt.
        String url = "/customer/mobileStatus/" + mobile;
        ApiClient.get(url, (RequestParams) null, new ApiCallback<String>(String.class) {
            @Override
            public void onSuccess(String result) {
                // a registered mobile; "pwdUnset" means no password has been set yet
                if ("pwdSet".equals(result) || "pwdUnset".equals(result)) {
                    // The SMS code goes into loginWithCode's code argument. needPassword is true
                    // only for "pwdUnset", so "pwdSet" gives false.
                    loginWithCode(mobile, code, "pwdUnset".equals(result));
                } else if ("unused".equals(result)) {
                    LoginViaCodeActivity.this.showMessage("手机号尚未注册", "前往注册",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishForRegister();
                                }
                            });
                    // On this path the dialog is dismissed here. On the registered path it stays
                    // shown into loginWithCode.
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * isNew is checked first, so a new user goes to append info even when needPassword is true.
     * For example, isNew false with needPassword true opens the append-password screen.
     */
    private void loginWithCode(String mobile, String code, final boolean needPassword) {
        LoginHelper.loginByCode(this, mobile, code, new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                if (DalneLixApplicationLike.user.isNew()) {
                    openAppendInfo();
                } else if (needPassword) {
                    openAppendPassword();
                } else {
                    finishLogin();
                }
                EventTracker.trackEvent(LoginViaCodeActivity.this, "验证码登录");
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }
        });
    }

    private void sendVerificationCode(String mobile) {
        // Disabled at once so repeated taps cannot send a second request while one is pending.
        // Every failure path enables it again.
        getCodeButton.setEnabled(false);
        Map params = new HashMap<>();
        params.put("type", "login");
        ApiClient.post("/verificationCode/" + mobile, null, params, new ApiCallback(Boolean.class) {

            @Override
            public void onSuccess(Object data) {
                // The untyped callback delivers an Object, and the cast relies on the
                // Boolean.class given to the constructor.
                handleResult((Boolean) data);
            }

            @Override
            public void onFailure() {
                getCodeButton.setEnabled(true);
            }

            public void handleResult(Boolean result) {
                if (result) {

                    // The button is enabled again and then handed to a new CountdownTask.
                    getCodeButton.setEnabled(true);
                    codeInput.requestFocus();
                    LoginViaCodeActivity.this.showMessage("验证码将会发到你的手机，请注意查收",
                            null, null);

                    // Any earlier countdown is cancelled first, so only one task drives
                    // getCodeButton.
                    if (countdownTask != null) {
                        countdownTask.cancel(true);
                    }
                    countdownTask = new CountdownTask(getCodeButton);
                    countdownTask.execute();

                    //短信监听
                    getContentResolver().unregisterContentObserver(smsObserver);
                    getContentResolver().registerContentObserver(SmsCodeObserver.CONTENT_URI, true, smsObserver);
                    EventTracker.trackEventWithAttr(LoginViaCodeActivity.this,
                            "获取验证码", "入口", "验证码登录");
                } else {
                    LoginViaCodeActivity.this.showMessage("获取验证码失败",
                            null, null);
                    // A false answer from the server reuses onFailure to enable the button again.
                    onFailure();
                }
            }
        });
    }

    private void openAppendInfo() {
        startActivityForResult(new Intent(this, PersonalAppendInfoActivity.class), REQUEST_APPEND_INFO);
    }

    private void openAppendPassword() {
        startActivityForResult(new Intent(this, PersonalAppendPasswordActivity.class), REQUEST_APPEND_PASSWORD);
    }

    private void finishLogin() {
        setResult(RESULT_OK);
        finish();
    }

    private void finishForRegister() {
        setResult(RESULT_REGISTER);
        finish();
    }

    /**
     * Same rules as the number check on the forgot-password screen: empty is reported before a bad
     * format, and the field's parent is marked as in error.
     */
    private boolean checkMobileInput() {
        boolean valid = true;
        String mobile = mobileInput.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            showMessage("请输入手机号", null, null);
            ViewUtils.showInputError((View) mobileInput.getParent());
            valid = false;
        } else if (!StringUtils.isMobile(mobile)) {
            showMessage("手机格式不正确", null, null);
            ViewUtils.showInputError((View) mobileInput.getParent());
            valid = false;
        }
        return valid;
    }

    /**
     * Only emptiness is checked. Whether the code is right is left to the login call.
     */
    private boolean checkCodeInput() {
        boolean valid = true;
        String code = codeInput.getText().toString();
        if (StringUtils.isEmpty(code)) {
            showMessage("请输入验证码", null, null);
            ViewUtils.showInputError((View) codeInput.getParent());
            valid = false;
        }
        return valid;
    }

}
