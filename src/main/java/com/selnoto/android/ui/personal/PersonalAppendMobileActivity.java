/*
 * Links the account identified by a unionId to a mobile number verified by an SMS code, then signs
 * the user in. It makes two requests. sendVerificationCode asks the server for a code; on success
 * it starts a countdown on the get-code button and watches incoming SMS to fill in the code. login
 * sends the unionId, mobile and code, stores the returned customer as the global user and saved
 * login, and finishes with RESULT_OK once AppSession accepts the login. The countdown and the SMS
 * observer persist across requests and are released in onDestroy.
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

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.ClearButtonWatcher;
import com.selnoto.android.component.ClearErrorWatcher;
import com.selnoto.android.component.CountdownTask;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;
import com.selnoto.android.component.SmsCodeObserver;
import com.selnoto.android.ui.base.OverlayActivity;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.UserSession;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCustomer;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class PersonalAppendMobileActivity extends OverlayActivity {

    private EditText mobileEdit;
    private EditText codeEdit;
    private TextView getCodeButton;
    private ImageView clearButton;
    private TextView loginButton;

    /**
     * Read from the start intent in initViews and sent with the login request.
     */
    private String unionId;
    private LoadingDialog loadingDialog;
    private InputMethodManager inputMethodManager;
    private SmsCodeObserver smsObserver;
    private CountdownTask countdownTask;

    /**
     * The caller gets RESULT_OK only after a completed login; back finishes without setting a
     * result.
     */
    public static void start(Activity activity, String unionId, int requestCode) {
        Intent intent = new Intent(activity, PersonalAppendMobileActivity.class);
        intent.putExtra("unionId", unionId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_append_mobile);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the running countdown and unregisters the SMS observer so that neither outlives
        // the activity.
        if (countdownTask != null) countdownTask.cancel(true);
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_protocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
            case R.id.tv_get_code:
                // Both actions validate first and show their own message, so no request goes out
                // for an empty or badly formed number.
                if (validateMobile()) {
                    sendVerificationCode(mobileEdit.getText().toString());
                }
                break;
            case R.id.iv_clear:
                // Clearing the field refocuses it and reopens the keyboard, so the user can type
                // again straight away.
                mobileEdit.setText("");
                mobileEdit.requestFocus();
                inputMethodManager.showSoftInput(mobileEdit, 0);
                break;
            case R.id.tv_login:
                if (validateMobile() && validateCode()) {
                    login(mobileEdit.getText().toString(), codeEdit.getText().toString());
                }
                break;
        }
    }

    private void initViews() {
        unionId = getIntent().getStringExtra("unionId");

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        loadingDialog = new LoadingDialog(this);
        // Fills the code field from an incoming SMS only while the field is empty, so a code the
        // user has already typed is kept.
        smsObserver = new SmsCodeObserver(this, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void onCodeReceived(String code) {
                if (TextUtils.isEmpty(codeEdit.getText())) {
                    codeEdit.setText(code);
                }
            }
        });

        mobileEdit = (EditText) findView(R.id.et_mobile);
        clearButton = (ImageView) findView(R.id.iv_clear);
        codeEdit = (EditText) findView(R.id.et_code);
        getCodeButton = (TextView) findView(R.id.tv_get_code);
        loginButton = (TextView) findView(R.id.tv_login);

        // Shows or hides the clear button as the mobile text changes.
        mobileEdit.addTextChangedListener(new ClearButtonWatcher(clearButton));

        // 输入文字后清除错误状态
        mobileEdit.addTextChangedListener(new ClearErrorWatcher((View) mobileEdit.getParent()));
        mobileEdit.setOnFocusChangeListener(new FocusHighlightListener((View) mobileEdit.getParent()));

        // 输入验证码后清除错误状态
        codeEdit.addTextChangedListener(new ClearErrorWatcher((View) codeEdit.getParent()));

        // 监听键盘回车键，以快捷登录
        codeEdit.setOnEditorActionListener(new EnterKeyClickListener(loginButton));

        // 监听输入框焦点变化
        codeEdit.setOnFocusChangeListener(new FocusHighlightListener((View) codeEdit.getParent()));
    }

    private void sendVerificationCode(final String mobile) {
        // The button stays disabled while the request is in flight, so the same number cannot be
        // sent twice; every callback branch re-enables it.
        getCodeButton.setEnabled(false);
        Map<String, Object> args = new HashMap<>();
        // The mobile number is formatted into the URL, and type register is sent as a query
        // argument.
        args.put("type", "register");
        HttpClient.getInstance().request(String.format(ApiUrls.verificationCodeUrl, mobile), null, args, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean data) {
                if (data) {
                    getCodeButton.setEnabled(true);

                    codeEdit.requestFocus();
                    showOverlay("验证码将会发到你的手机，请注意查收", null, null);

                    // Any earlier countdown is cancelled before a new one starts, so repeated
                    // sends run only one countdown on the button.
                    if (countdownTask != null) countdownTask.cancel(true);
                    countdownTask = new CountdownTask(getCodeButton);
                    countdownTask.execute();

                    // Unregistering first keeps the observer registered only once, even after
                    // several successful sends.
                    getContentResolver().unregisterContentObserver(smsObserver);
                    getContentResolver().registerContentObserver(SmsCodeObserver.SMS_URI, true, smsObserver);
                } else {
                    showOverlay("获取验证码失败", null, null);
                    getCodeButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call call, Exception ex) {
                getCodeButton.setEnabled(true);
            }
        });
    }

    private void login(String mobile, String code) {
        loadingDialog.show();

        HashMap<String, Object> args = new HashMap<>();
        args.put("unionId", unionId);
        args.put("mobile", mobile);
        args.put("verificationCode", code);
        // The server replies with the linked customer, which is stored as the global user and as
        // the saved login before AppSession completes the sign-in.
        HttpClient.getInstance().request(ApiUrls.wechatRelateUrl, null, args, new JsonCallback<MiniCustomer>(MiniCustomer.class) {
            @Override
            public void onFailure(Call call, Exception ex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(final MiniCustomer data) {
                DalneLixApplicationLike.user = data;
                UserSession.saveLogin(PersonalAppendMobileActivity.this, data.getUuid());
                AppSession.onLoginSuccess(PersonalAppendMobileActivity.this, data, new AppSession.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        loadingDialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                    }
                });
            }
        });
    }

    private boolean validateMobile() {
        String mobile = mobileEdit.getText().toString();
        // Emptiness is checked before format so that each case gets its own message;
        // selectRecursively highlights the field's parent as being in error.
        if (StringUtils.isEmpty(mobile)) {
            CustomToast.show(this, "请输入手机号");
            ViewUtils.selectRecursively((View) mobileEdit.getParent());
            return false;
        }
        if (!StringUtils.isValidMobile(mobile)) {
            CustomToast.show(this, "手机格式不正确");
            ViewUtils.selectRecursively((View) mobileEdit.getParent());
            return false;
        }
        return true;
    }

    private boolean validateCode() {
        // This only checks that a code is present; whether it is correct is decided by the server
        // at login.
        if (StringUtils.isEmpty(codeEdit.getText().toString())) {
            CustomToast.show(this, "请输入验证码");
            ViewUtils.selectRecursively((View) codeEdit.getParent());
            return false;
        }
        return true;
    }

}
