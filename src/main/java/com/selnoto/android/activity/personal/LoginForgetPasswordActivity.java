/*
 * Lets a user who forgot the password start a reset from a mobile number. Tapping OK checks the
 * number locally and then asks the server for the number's status. A registered number opens the
 * reset-password screen for a result. An unregistered one offers a register action that returns
 * RESULT_REGISTER to the caller. When the reset screen reports RESULT_OK, the event is tracked and
 * this screen also finishes with RESULT_OK, so the caller can tell a finished reset, a register
 * request and a plain back apart.
 */
package com.selnoto.android.activity.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity2;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ClearButtonWatcher;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;
import com.selnoto.android.component.ClearErrorWatcher;
import com.selnoto.android.ui.dialog.LoadingDialog;

public class LoginForgetPasswordActivity extends BaseActivity2 {

    /**
     * -2 differs from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can pick out
     * the register request among this screen's results.
     */
    public static final int RESULT_REGISTER = -2;
    private static final int REQUEST_RESET_PASSWORD = 0;
    private InputMethodManager inputMethodManager;

    private EditText mobileInput;
    private ImageView clearButton;
    private TextView okButton;

    private LoadingDialog loadingDialog;

    /**
     * The caller must handle onActivityResult for requestCode. It gets RESULT_OK, RESULT_REGISTER,
     * or RESULT_CANCELED after back or skip, because those finish without setting a result.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginForgetPasswordActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forget_password);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reset is passed on. A cancelled reset leaves this screen open so the
        // user can try another number.
        switch (requestCode) {
            case REQUEST_RESET_PASSWORD:
                if (resultCode == RESULT_OK) {
                    EventTracker.trackEvent(this, "忘记密码");
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_skip:
                finish();
                break;
            case R.id.iv_clear:
                mobileInput.setText("");
                mobileInput.requestFocus();
                // The keyboard is shown again after clearing so the user can type a new number at
                // once.
                inputMethodManager.showSoftInput(mobileInput, 0);
                break;
            case R.id.tv_ok:
                if (checkMobileInput()) {
                    checkMobileStatus(mobileInput.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mobileInput = $(R.id.et_mobile);
        clearButton = $(R.id.iv_clear);
        okButton = $(R.id.tv_ok);

        loadingDialog = new LoadingDialog(this);

        // The error-reset watcher and focus listener get the field's parent, the same view that
        // checkMobileInput marks with showInputError.
        mobileInput.addTextChangedListener(new ClearErrorWatcher((View) mobileInput.getParent()));
        mobileInput.addTextChangedListener(new ClearButtonWatcher(clearButton));
        mobileInput.setOnEditorActionListener(new EnterKeyClickListener(okButton));
        mobileInput.setOnFocusChangeListener(new FocusHighlightListener(((View) mobileInput.getParent())));
        mobileInput.requestFocus();
    }

    /**
     * Emptiness is checked before format, so an empty field gets the "enter a number" message and
     * not the format error. Only the first failing check shows a message.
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

    private void checkMobileStatus(final String mobile) {
        loadingDialog.show();
        String url = "/customer/mobileStatus/" + mobile;
        // The loading dialog stays up until a status or a failure arrives. A status other than the
        // three known ones only dismisses it.
        ApiClient.get(url, (RequestParams) null, new ApiCallback<String>(String.class) {
            @Override
            public void onSuccess(String result) {
                // a registered mobile, with or without a password set
                if ("pwdSet".equals(result) || "pwdUnset".equals(result)) {
                    goToResetPassword(mobile);
                } else if ("unused".equals(result)) {
                    LoginForgetPasswordActivity.this.showMessage("手机号尚未注册", "前往注册",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setResult(RESULT_REGISTER);
                                    finish();
                                }
                            });
                }
                // Reached after goToResetPassword has already started the reset screen, and after
                // the "not registered" message is shown.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * REQUEST_RESET_PASSWORD is passed so that the reset screen's result comes back to
     * onActivityResult.
     */
    private void goToResetPassword(String mobile) {
        PersonalResetPasswordActivity.start(this, mobile, true, REQUEST_RESET_PASSWORD);
    }

}
