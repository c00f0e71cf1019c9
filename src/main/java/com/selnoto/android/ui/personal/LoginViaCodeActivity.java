/*
 * Signs a user in with a phone number and an SMS verification code. Requesting a code posts to the
 * verification endpoint, starts a countdown on the get-code button and begins watching incoming
 * SMS so the code can be filled in automatically. Signing in first fetches the number's
 * registration status. Registered numbers are then logged in through AppSession, after which new
 * users are sent to complete their profile and users without a password are sent to set one, each
 * as a result request. Every finishing path returns RESULT_OK or RESULT_UNREGISTERED to the
 * caller.
 */
package com.selnoto.android.ui.personal;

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

import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.component.ClearButtonWatcher;
import com.selnoto.android.component.ClearErrorWatcher;
import com.selnoto.android.component.CountdownTask;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;
import com.selnoto.android.component.SmsCodeObserver;
import com.selnoto.android.ui.base.OverlayActivity;
import com.selnoto.android.widget.dialog.LoadingDialog;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class LoginViaCodeActivity extends OverlayActivity {

    /**
     * Request codes for the two follow-up screens; onActivityResult treats both the same way.
     */
    private static final int REQUEST_APPEND_INFO = 0;

    private static final int REQUEST_APPEND_PASSWORD = 1;

    /**
     * Same meaning and value as the reset screen's result, so a caller can treat an unregistered
     * number alike from either screen.
     */
    public static final int RESULT_UNREGISTERED = -2;

    private ImageView clearIcon;

    private EditText mobileEdit;

    private EditText codeEdit;

    private TextView getCodeButton;

    private TextView loginButton;

    private InputMethodManager inputMethodManager;

    /**
     * Registered as a content observer only after the server confirms that a code was sent.
     */
    private SmsCodeObserver smsObserver;

    /**
     * Holds the running countdown so that a new code request or onDestroy can cancel it; null
     * until the first successful request.
     */
    private CountdownTask countdownTask;

    private LoadingDialog loadingDialog;

    /**
     * The optional mobile extra prefills the number field.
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
        // Cancelling stops the countdown from updating the get-code button after the screen is
        // gone.
        if (countdownTask != null) {
            countdownTask.cancel(true);
        }
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either follow-up screen returning counts as a finished login, whatever resultCode it
        // sends, because the session was created before those screens were opened.
        switch (requestCode) {
            case REQUEST_APPEND_INFO:
            case REQUEST_APPEND_PASSWORD:
                finishWithSuccess();
                break;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_clear:
                mobileEdit.setText("");
                mobileEdit.requestFocus();
                inputMethodManager.showSoftInput(mobileEdit, 0);
                break;
            case R.id.tv_get_code:
                if (validateMobile()) {
                    requestVerifyCode(mobileEdit.getText().toString());
                }
                break;
            case R.id.tv_login:
                // Because of the short-circuit, the code is only checked once the number passes,
                // so only one message shows at a time.
                if (validateMobile() && validateCode()) {
                    checkRegistration(mobileEdit.getText().toString(), codeEdit.getText().toString());
                }
                break;
        }
    }

    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Fills the code field from an incoming SMS if it is still empty
        smsObserver = new SmsCodeObserver(this, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void onCodeReceived(String code) {
                if (TextUtils.isEmpty(codeEdit.getText())) {
                    codeEdit.setText(code);
                    codeEdit.setSelection(codeEdit.length());
                }
            }
        });
        loadingDialog = new LoadingDialog(this);
        clearIcon = (ImageView) findView(R.id.iv_clear);
        mobileEdit = (EditText) findView(R.id.et_mobile);
        codeEdit = (EditText) findView(R.id.et_code);
        getCodeButton = (TextView) findView(R.id.tv_get_code);
        loginButton = (TextView) findView(R.id.tv_login);
        mobileEdit.addTextChangedListener(new ClearButtonWatcher(clearIcon));
        mobileEdit.addTextChangedListener(new ClearErrorWatcher((View) mobileEdit.getParent()));
        mobileEdit.setOnFocusChangeListener(new FocusHighlightListener((View) mobileEdit.getParent()));
        codeEdit.addTextChangedListener(new ClearErrorWatcher((View) codeEdit.getParent()));
        codeEdit.setOnEditorActionListener(new EnterKeyClickListener(loginButton));
        codeEdit.setOnFocusChangeListener(new FocusHighlightListener((View) codeEdit.getParent()));
        // With a prefilled number, focus goes straight to the code field; without one, focus is
        // not moved here.
        if (getIntent().hasExtra("mobile")) {
            String mobile = getIntent().getStringExtra("mobile");
            mobileEdit.setText(mobile);
            codeEdit.requestFocus();
        }
    }

    /**
     * The status string decides the path. "pwdSet" and "pwdUnset" both go on to log in, with
     * "pwdUnset" marking the account as needing a password, and "unused" offers registration.
     */
    private void checkRegistration(final String mobile, final String code) {
        loadingDialog.show();
        HttpClient.getInstance().get(String.format(ApiUrls.customerMobileStatusUrl, mobile), null, new StringCallback() {
            @Override
            public void onSuccess(String value) {
                if ("pwdSet".equals(value) || "pwdUnset".equals(value)) {
                    // The loading dialog stays shown while doLogin runs; it is only closed here in
                    // the unregistered branch.
                    doLogin(mobile, code, "pwdUnset".equals(value));
                } else if ("unused".equals(value)) {
                    showOverlay("手机号尚未注册", "前往注册", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finishWithUnregistered();
                        }
                    });
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * The order of the checks matters: a new user goes to the profile screen even when
     * needsPassword is true, so a new account with status "pwdUnset" is sent only to the profile
     * screen from here.
     */
    private void doLogin(String mobile, String code, final boolean needsPassword) {
        AppSession.loginWithVerificationCode(LoginViaCodeActivity.this, mobile, code, new AppSession.LoginCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                if (DalneLixApplicationLike.user.isNew()) {
                    gotoAppendInfo();
                } else if (needsPassword) {
                    gotoAppendPassword();
                } else {
                    finishWithSuccess();
                }
            }

            @Override
            public void onFailure() {
                // A failed login closes the dialog and keeps the entered number and code for
                // another attempt.
                loadingDialog.dismiss();
            }
        });
    }

    private void requestVerifyCode(String mobile) {
        // Disabled before the request so repeated taps cannot send a second request; every
        // callback path enables it again.
        getCodeButton.setEnabled(false);
        final Map<String, Object> param = new HashMap<String, Object>();
        // The "type" value "login" is sent in the POST body alongside the number in the URL.
        param.put("type", "login");
        HttpClient.getInstance().post(String.format(ApiUrls.verificationCodeUrl, mobile), null, param,
                new JsonCallback<Boolean>(Boolean.class) {
                    @Override
                    public void onSuccess(Boolean success) {
                        // A false reply shows the failure message, while a network failure only
                        // re-enables the button without a message.
                        if (success) {
                            getCodeButton.setEnabled(true);
                            codeEdit.requestFocus();
                            showOverlay("验证码将会发到你的手机，请注意查收", null, null);
                            // Any earlier countdown is cancelled first, so two tasks never drive
                            // the button at once.
                            if (countdownTask != null) {
                                countdownTask.cancel(true);
                            }
                            countdownTask = new CountdownTask(getCodeButton);
                            countdownTask.execute();
                            // SMS watching begins only at this point, once a code is known to be
                            // on its way.
                            getContentResolver().unregisterContentObserver(smsObserver);
                            getContentResolver().registerContentObserver(SmsCodeObserver.SMS_URI, true, smsObserver);
                        } else {
                            showOverlay("获取验证码失败", null, null);
                            getCodeButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        getCodeButton.setEnabled(true);
                    }
                });
    }

    /**
     * The profile screen's result comes back under REQUEST_APPEND_INFO and finishes this screen
     * with success.
     */
    private void gotoAppendInfo() {
        startActivityForResult(new Intent(LoginViaCodeActivity.this, PersonalAppendInfoActivity.class), REQUEST_APPEND_INFO);
    }

    private void gotoAppendPassword() {
        startActivityForResult(new Intent(LoginViaCodeActivity.this, PersonalAppendPasswordActivity.class), REQUEST_APPEND_PASSWORD);
    }

    private void finishWithSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void finishWithUnregistered() {
        setResult(RESULT_UNREGISTERED);
        finish();
    }

    /**
     * Same checks and messages as on the reset screen; it returns false at the first failure after
     * selecting the number's parent view.
     */
    private boolean validateMobile() {
        String mobileString = mobileEdit.getText().toString();
        if (StringUtils.isEmpty(mobileString)) {
            this.showOverlay("请输入手机号", null, null);
            ViewUtils.selectRecursively((View) mobileEdit.getParent());
            return false;
        }
        if (!StringUtils.isMobile(mobileString)) {
            this.showOverlay("手机格式不正确", null, null);
            ViewUtils.selectRecursively((View) mobileEdit.getParent());
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked here; the code's length and content are left for the login request
     * to accept or reject.
     */
    private boolean validateCode() {
        String codeString = codeEdit.getText().toString();
        if (StringUtils.isEmpty(codeString)) {
            this.showOverlay("请输入验证码", null, null);
            ViewUtils.selectRecursively((View) codeEdit.getParent());
            return false;
        }
        return true;
    }
}
