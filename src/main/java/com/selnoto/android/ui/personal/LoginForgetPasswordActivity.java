/*
 * Lets a user start a password reset by phone number. The number is checked locally, then its
 * registration status is fetched from the server, and only registered numbers move on to the reset
 * screen. The outcome goes back to the caller as an activity result: RESULT_OK once the reset
 * screen reports success, or RESULT_UNREGISTERED when the user chooses to register instead. The
 * loading dialog spans the status request and is closed in both the success and failure callbacks.
 */
package com.selnoto.android.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.component.ClearButtonWatcher;
import com.selnoto.android.component.ClearErrorWatcher;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;
import com.selnoto.android.ui.base.OverlayActivity;
import com.selnoto.android.widget.dialog.LoadingDialog;

import okhttp3.Call;

public class LoginForgetPasswordActivity extends OverlayActivity {

    /**
     * Request code for the reset screen; onActivityResult matches on it to pick up the reset
     * outcome.
     */
    private static final int REQUEST_CODE_OK = 0;

    /**
     * Result that tells the caller the number has no account; -2 keeps it apart from RESULT_OK
     * (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_UNREGISTERED = -2;

    private ImageView clearIcon;

    private EditText mobileEdit;

    private TextView okButton;

    private InputMethodManager inputMethodManager;

    private LoadingDialog loadingDialog;

    /**
     * Opens this screen for a result, so the caller's onActivityResult later receives RESULT_OK,
     * RESULT_UNREGISTERED or a cancel under the given requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LoginForgetPasswordActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forget_password);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reset closes this screen and passes the success on; any other result
        // from the reset screen leaves the user here to try again.
        if (requestCode == REQUEST_CODE_OK && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_skip:
                finish();
                break;
            // Clearing the field also refocuses it and reopens the soft keyboard so typing can
            // resume at once.
            case R.id.iv_clear:
                mobileEdit.setText("");
                mobileEdit.requestFocus();
                inputMethodManager.showSoftInput(mobileEdit, 0);
                break;
            case R.id.tv_ok:
                // The server is only asked once the number passes both local checks.
                if (validateMobile()) {
                    checkMobileRegistered(mobileEdit.getText().toString());
                }
                break;
        }
    }

    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        clearIcon = (ImageView) findView(R.id.iv_clear);
        mobileEdit = (EditText) findView(R.id.et_mobile);
        okButton = (TextView) findView(R.id.tv_ok);
        loadingDialog = new LoadingDialog(this);
        // Both watchers and the focus listener are given the field's parent view rather than the
        // field itself.
        mobileEdit.addTextChangedListener(new ClearErrorWatcher((View) mobileEdit.getParent()));
        mobileEdit.addTextChangedListener(new ClearButtonWatcher(clearIcon));
        mobileEdit.setOnEditorActionListener(new EnterKeyClickListener(okButton));
        mobileEdit.setOnFocusChangeListener(new FocusHighlightListener((View) mobileEdit.getParent()));
        mobileEdit.requestFocus();
    }

    /**
     * Stops at the first failing check, showing its message and selecting the number's parent
     * view; for example, an empty field fails the first check and never reaches the format test.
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

    private void checkMobileRegistered(final String mobile) {
        loadingDialog.show();
        // The number is formatted into the status URL, and the reply is handled as a plain string.
        HttpClient.getInstance().get(String.format(ApiUrls.customerMobileStatusUrl, mobile), null, new StringCallback() {
            @Override
            public void onSuccess(String value) {
                // "pwdSet" and "pwdUnset" both mean the number is already registered
                if ("pwdSet".equals(value) || "pwdUnset".equals(value)) {
                    gotoResetPassword(mobile);
                } else if ("unused".equals(value)) {
                    showOverlay("手机号尚未注册", "前往注册", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setResult(RESULT_UNREGISTERED);
                            finish();
                        }
                    });
                }
                // Reached for every success reply, including one that matches none of the three
                // known values, in which case the screen is otherwise unchanged.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // A failed request only closes the dialog; no message is shown, and the user can
                // tap confirm again.
                loadingDialog.dismiss();
            }
        });
    }

    private void gotoResetPassword(String mobile) {
        // Passing REQUEST_CODE_OK ties the reset screen's result to the check in onActivityResult.
        PersonalResetPasswordActivity.launch(this, mobile, true, REQUEST_CODE_OK);
    }
}
