/*
 * Resets an account password through an SMS verification code. launch starts the screen for a
 * result with the mobile number and an auto-send flag. onCreate builds the views and, if that flag
 * is set, clicks the get-code button at once. A successful code request starts a countdown on the
 * button and registers an SMS observer that fills the code field. The confirm button validates the
 * input and posts the mobile number, code and password, then returns RESULT_OK when the server
 * answers "success". onDestroy cancels the countdown and unregisters the observer.
 */
package com.selnoto.android.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.component.ClearErrorWatcher;
import com.selnoto.android.component.CountdownTask;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;
import com.selnoto.android.component.SmsCodeObserver;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.ui.base.OverlayActivity;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.dalnelix.lib.random.CustomToast;
import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class PersonalResetPasswordActivity extends OverlayActivity {

    private LoadingDialog loadingDialog;
    /**
     * Created in initViews but registered only after a code request succeeds. It is unregistered
     * in onDestroy.
     */
    private SmsCodeObserver smsObserver;

    // component
    private TextView mobileText;
    private EditText codeInput, passwordInput;
    private TextView getCodeButton;
    private ImageView visibilityIcon;
    private TextView okButton;

    /**
     * Read from the intent in initViews. The same value is used both to request the code and to
     * reset the password.
     */
    private String mobile;
    /**
     * Holds the current countdown, if any. It is replaced on each successful code request and
     * cancelled in onDestroy.
     */
    private CountdownTask countDownTask;

    /**
     * 打开"设置密码"页面，如果需要自动发送验证码，需要传入mobile
     */
    public static void launch(Activity activity, String mobile, boolean autoSendCode, int requestCode) {
        // The caller gets the outcome through its activity result for requestCode. RESULT_OK is
        // set only after the server confirms the reset.
        Intent intent = new Intent(activity, PersonalResetPasswordActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("autoSendCode", autoSendCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_reset_password);

        // Must run before performClick below. initViews finds getCodeButton and reads mobile, and
        // both are still null until it returns.
        initViews();

        // 自动发送验证码
        if (getIntent().getBooleanExtra("autoSendCode", false)) {
            getCodeButton.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTask != null)
            countDownTask.cancel(true);
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    /**
     * Dispatches by view id. The confirm case stops at the first failed validation; otherwise it
     * sends the typed code and password for the stored mobile number.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_code:
                sendCode(mobile);
                break;
            case R.id.iv_visibility:
                togglePasswordVisibility(passwordInput, visibilityIcon);
                break;
            case R.id.tv_ok:
                if (!validateInput())
                    break;
                String code = codeInput.getText().toString();
                String password = passwordInput.getText().toString();
                resetPassword(mobile, code, password);
                break;
        }
    }

    private void initViews() {

        mobile = getIntent().getStringExtra("mobile");

        // Fills the code only while the field is empty, so a code the user has already typed is
        // never overwritten. The cursor is then moved to the end of the inserted text.
        smsObserver = new SmsCodeObserver(this, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void onCodeReceived(String code) {
                if (TextUtils.isEmpty(codeInput.getText())) {
                    codeInput.setText(code);
                    codeInput.setSelection(codeInput.length());
                }
            }
        });

        loadingDialog = new LoadingDialog(this);

        mobileText = (TextView) findView(R.id.tv_mobile);
        codeInput = (EditText) findView(R.id.et_code);
        getCodeButton = (TextView) findView(R.id.tv_get_code);
        passwordInput = (EditText) findView(R.id.et_password);
        visibilityIcon = (ImageView) findView(R.id.iv_visibility);
        okButton = (TextView) findView(R.id.tv_ok);

        // Each watcher and focus listener is attached to the input's parent view. That parent is
        // also what validateInput passes to ViewUtils.selectRecursively when it flags an error.
        codeInput.addTextChangedListener(new ClearErrorWatcher((View)codeInput.getParent()));
        // Ties the password field's editor action to okButton.
        passwordInput.setOnEditorActionListener(new EnterKeyClickListener(okButton));

        codeInput.setOnFocusChangeListener(new FocusHighlightListener((View)codeInput.getParent()));
        passwordInput.setOnFocusChangeListener(new FocusHighlightListener((View)passwordInput.getParent()));

        // 填入手机号
        Spannable span = new SpannableString("你的绑定手机号码是 " + StringUtils.formatMobile(mobile));
        // Characters 0 to 10 cover the nine-character label plus its trailing space. Only the
        // prefix gets the text_black colour, and the formatted number after it keeps the default
        // colour.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black)), 0, 10, Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE);
        mobileText.setText(span);

        passwordInput.setHint("请设置6-12位密码");
    }

    private void sendCode(String mobile) {
        // Disabled while the request is in flight to block repeated taps. It is re-enabled on
        // success, on a false answer and on network failure.
        getCodeButton.setEnabled(false);
        Map<String, Object> params = new HashMap<>();
        params.put("type", "register");
        // The mobile number is substituted into verificationCodeUrl with String.format.
        HttpClient.getInstance().request(String.format(ApiUrls.verificationCodeUrl, mobile), null, params, new JsonCallback<Boolean>
                (Boolean.class) {
            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    getCodeButton.setEnabled(true);
                    // show soft keyboard
                    codeInput.requestFocus();
                    // overlay
                    showOverlay("验证码将会发到你的手机，请注意查收", null, null);
                    // count down
                    if (countDownTask != null)
                        countDownTask.cancel(true);
                    countDownTask = new CountdownTask(getCodeButton);
                    countDownTask.execute();
                    // 注册短信内容监听
                    getContentResolver().unregisterContentObserver(smsObserver);
                    getContentResolver().registerContentObserver(SmsCodeObserver.SMS_URI, true, smsObserver);
                } else {
                    showOverlay("获取验证码失败", null, null);
                    getCodeButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call httpCall, Exception e) {
                getCodeButton.setEnabled(true);
            }
        });
    }

    private void resetPassword(String mobile, String code, String password) {

        // On failure or an unexpected body the dialog is dismissed. On "success" the activity
        // finishes instead.
        loadingDialog.show();

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verificationCode", code);
        params.put("password", password);
        HttpClient.getInstance().request(ApiUrls.resetPwdUrl, null, params, new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String body) {
                // Only the exact body "success" counts as a reset. Any other body is shown to the
                // user as the error text.
                if ("success".equals(body)) {
                    CustomToast.show(PersonalResetPasswordActivity.this, "重置密码成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showOverlay(body, null, null);
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void togglePasswordVisibility(EditText et, ImageView imageView) {

        // The selection is saved here and restored after setInputType, so the cursor stays where
        // the user left it.
        int start = et.getSelectionStart();
        int end = et.getSelectionEnd();

        // Masking off the text-class bit leaves the variation for comparison. With input type 0x91
        // (text class 0x1 plus visible-password variation 0x90), the result is 0x90 and the field
        // switches to hidden password (0x81). Any other value falls through to visible.
        if ((et.getInputType() & ~InputType.TYPE_CLASS_TEXT) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imageView.setImageResource(R.drawable.ic_eye_show);
        } else {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            imageView.setImageResource(R.drawable.ic_eye_hide);
        }

        et.setSelection(start, end);
    }

    /**
     * Checks in order: code present, password present, password at least six characters. The first
     * failure shows a message, selects that field's container and returns false.
     */
    private boolean validateInput() {

        if (StringUtils.isEmpty(codeInput.getText().toString())) {
            showOverlay("请输入验证码", null, null);
            ViewUtils.selectRecursively((View)codeInput.getParent());
            return false;
        }

        String password = passwordInput.getText().toString();
        if (StringUtils.isEmpty(password)) {
            showOverlay("请输入密码", null, null);
            ViewUtils.selectRecursively((View)passwordInput.getParent());
            return false;
        }

        // For example, "abc12" (length 5) is rejected, while "abc123" passes this check.
        if (password.length() < 6) {
            showOverlay("密码长度不能小于6", null, null);
            ViewUtils.selectRecursively((View)passwordInput.getParent());
            return false;
        }

        return true;
    }
}
