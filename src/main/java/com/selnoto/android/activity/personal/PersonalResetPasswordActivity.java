/*
 * Resets the password for a given mobile number: the user requests an SMS verification code, then
 * submits it with a new password. Callers open the screen through start, which passes the number
 * and whether to request a code at once. They get RESULT_OK only after the server accepts the
 * reset. Requesting a code disables the button during the request, starts a CountdownTask on it
 * and registers an SMS content observer that can fill in the code. onDestroy cancels the timer and
 * unregisters the observer, and submission validates locally before posting mobile, code and
 * password behind a loading dialog.
 */
package com.selnoto.android.activity.personal;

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

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.component.CountdownTask;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;
import com.selnoto.android.component.ClearErrorWatcher;
import com.selnoto.android.component.ObjectHttpHandler;
import com.selnoto.android.component.SmsCodeObserver;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.util.StatisticsUtil;
import com.selnoto.android.util.StringUtil;
import com.selnoto.android.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

public class PersonalResetPasswordActivity extends BaseActivity {

    private TextView mobileText;
    private EditText codeEdit;
    private EditText passwordEdit;
    private TextView getCodeText;
    private TextView okText;
    private ImageView visibilityIcon;
    private String mobile;
    private CountdownTask codeTimer;
    private LoadingDialog loadingDialog;
    private SmsCodeObserver contentObserver;

    /**
     * Opens the screen for a result; requestCode returns to the caller's onActivityResult together
     * with RESULT_OK after a successful reset.
     */
    public static void start(Activity activity, String mobile, boolean autoSendCode, int requestCode) {
        Intent intent = new Intent(activity, PersonalResetPasswordActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("autoSendCode", autoSendCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_reset_password);

        initViews();

        // performClick runs the button's normal click handling, so an automatic request gets the
        // same disabling, countdown and observer setup as a tap.
        if (getIntent().getBooleanExtra("autoSendCode", false)) {
            getCodeText.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // codeTimer exists only after a successful send; cancelling it keeps the countdown from
        // outliving the screen.
        if (codeTimer != null) {
            codeTimer.cancel(true);
        }
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ok:
                if (validateInput()) {
                    String code = codeEdit.getText().toString();
                    String password = passwordEdit.getText().toString();
                    resetPassword(mobile, code, password);
                }
                break;
            case R.id.iv_visibility:
                toggleVisibility(passwordEdit, visibilityIcon);
                break;
            case R.id.tv_get_code:
                sendCode(mobile);
                break;
        }
    }

    private void initViews() {
        // The number comes only from the intent and is reused both for sending the code and for
        // the reset request.
        mobile = getIntent().getStringExtra("mobile");

        contentObserver = new SmsCodeObserver(this, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void onCodeReceived(String code) {
                // The received code is written only into an empty field, so a code the user typed
                // is never overwritten; the caret then moves to its end.
                if (TextUtils.isEmpty(codeEdit.getText())) {
                    codeEdit.setText(code);
                    codeEdit.setSelection(codeEdit.length());
                }
            }
        });

        loadingDialog = new LoadingDialog(this);

        mobileText = $(R.id.tv_mobile);
        codeEdit = $(R.id.et_code);
        getCodeText = $(R.id.tv_get_code);
        passwordEdit = $(R.id.et_password);
        visibilityIcon = $(R.id.iv_visibility);
        okText = $(R.id.tv_ok);

        // These listeners act on the fields' parent containers, the same views that validateInput
        // marks with ViewUtil.markError.
        codeEdit.addTextChangedListener(new ClearErrorWatcher((View) codeEdit.getParent()));
        passwordEdit.setOnEditorActionListener(new EnterKeyClickListener(okText));

        codeEdit.setOnFocusChangeListener(new FocusHighlightListener((View) codeEdit.getParent()));
        passwordEdit.setOnFocusChangeListener(new FocusHighlightListener((View) passwordEdit.getParent()));

        // The prefix "你的绑定手机号码是 " is ten characters including the trailing space, so the span from
        // 0 to 10 colors exactly that label and leaves the formatted number in the default color.
        Spannable span = new SpannableString("你的绑定手机号码是 " + StringUtil.formatMobile(mobile));
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black)), 0, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mobileText.setText(span);
        passwordEdit.setHint("请设置6-12位密码");
    }

    private void sendCode(String mobile) {
        // Disabled first so repeated taps cannot fire overlapping requests; onFailure or a true
        // result re-enables it.
        getCodeText.setEnabled(false);

        Map<String, Object> data = new HashMap<>();
        data.put("type", "register");
        AppClient.post("/verificationCode/" + mobile, null, data, new ObjectHttpHandler<Boolean>(Boolean.class) {

            @Override
            public void onFailure() {
                getCodeText.setEnabled(true);
            }

            // Not an override, but a helper called from onSuccess. A false result shows an error
            // and reuses onFailure to re-enable the button.
            public void handleResult(Boolean result) {
                if (result) {
                    getCodeText.setEnabled(true);
                    codeEdit.requestFocus();

                    PersonalResetPasswordActivity.this.showMessage("验证码将会发到你的手机，请注意查收", (String) null, (View.OnClickListener) null);

                    // Any earlier countdown is cancelled before a new one starts, so two tasks
                    // never drive the same TextView.
                    if (codeTimer != null) {
                        codeTimer.cancel(true);
                    }
                    codeTimer = new CountdownTask(getCodeText);
                    codeTimer.execute();

                    // Unregistering first keeps a second send from registering the same observer
                    // twice. Registering with notifyForDescendants set to true means changes to
                    // URIs under SMS_URI also notify it.
                    getContentResolver().unregisterContentObserver(contentObserver);
                    getContentResolver().registerContentObserver(SmsCodeObserver.SMS_URI, true, contentObserver);
                    StatisticsUtil.onEvent(PersonalResetPasswordActivity.this, "获取验证码", "入口", "重置密码");
                } else {
                    PersonalResetPasswordActivity.this.showMessage("获取验证码失败", (String) null, (View.OnClickListener) null);
                    onFailure();
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                handleResult(result);
            }
        });
    }

    /**
     * The loading dialog is dismissed through onFailure, both on a transport failure and on any
     * response other than "success".
     */
    private void resetPassword(String mobile, String code, String password) {
        loadingDialog.show();

        Map<String, Object> data = new HashMap<>();
        data.put("mobile", mobile);
        data.put("verificationCode", code);
        data.put("password", password);

        AppClient.post("/resetPwd", null, data, new ObjectHttpHandler<String>(String.class) {
            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                if ("success".equals(result)) {
                    ToastUtil.show(PersonalResetPasswordActivity.this, "重置密码成功");
                    setResult(RESULT_OK);
                    PersonalResetPasswordActivity.this.finish();
                } else {
                    // Any body other than "success" is shown word for word as the error message.
                    PersonalResetPasswordActivity.this.showMessage(result, (String) null, (View.OnClickListener) null);
                    onFailure();
                }
            }
        });
    }

    /**
     * Switches the field between hidden and visible password input. The selection is captured
     * first and reapplied afterwards, so the caret stays where it was after the input type
     * changes.
     */
    private void toggleVisibility(EditText editText, ImageView toggleView) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // Masking out the class bit leaves only the variation. A visible field is 0x91, and 0x91 &
        // ~0x1 = 0x90 matches, so it switches to hidden. A hidden field gives 0x80 and switches to
        // visible, and so does any type carrying extra flag bits.
        if ((editText.getInputType() & ~InputType.TYPE_CLASS_TEXT) ==
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            toggleView.setImageResource(R.drawable.ic_eye_show);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            toggleView.setImageResource(R.drawable.ic_eye_hide);
        }
        editText.setSelection(start, end);
    }

    /**
     * Stops at the first failing check, showing a message and marking that field's parent
     * container. Only a minimum length of 6 is enforced here: "abc12" fails and "abc123" passes.
     */
    private boolean validateInput() {
        if (StringUtil.isEmpty(codeEdit.getText().toString())) {
            showMessage("请输入验证码", (String) null, (View.OnClickListener) null);
            ViewUtil.markError((View) codeEdit.getParent());
            return false;
        }
        String password = passwordEdit.getText().toString();
        if (StringUtil.isEmpty(password)) {
            showMessage("请输入密码", (String) null, (View.OnClickListener) null);
            ViewUtil.markError((View) passwordEdit.getParent());
            return false;
        }
        if (password.length() < 6) {
            showMessage("密码长度不能小于6", (String) null, (View.OnClickListener) null);
            ViewUtil.markError((View) passwordEdit.getParent());
            return false;
        }
        return true;
    }
}
