/*
 * Shows the entry screen for login by verification code. The user enters a phone number, and after
 * validation the activity checks the account. Any result other than unused or null moves on to the
 * code entry screen, while unused shows a tip leading to registration. On view creation it marks
 * the login type on the activity and wires the field listeners; onStart refills the number from
 * the activity and shows the keyboard.
 */
package com.selnoto.android.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.prireno.R;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.ButtonEnableWatcher;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;

public class LoginByVerificationCodeFragment extends LoginBaseFragment {

    @BindView(R.id.et_mobile)
    EditText mobileET;
    @BindView(R.id.tv_next)
    TextView nextTV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_by_verification_code, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set every time the view is created, so coming back from another screen switches the
        // activity to code login.
        activity.setLoginType(LoginType.loginByCode);
        setupListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        String mobile = this.activity.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            this.mobileET.setText(mobile);
            this.mobileET.setSelection(mobile.length());
        } else {
            // Setting the current text again fires the field's watcher, so the Next button state
            // is refreshed.
            this.mobileET.setText(this.mobileET.getText());
        }
        // The keyboard is raised for the number field, which was given focus in setupListeners.
        showKeyboard(mobileET);
    }

    private void setupListeners() {
        // 手机号栏
        mobileET.setOnFocusChangeListener(new FocusHighlightListener((View) mobileET.getParent()));
        // On this screen, only the number field is watched for the Next button.
        mobileET.addTextChangedListener(new ButtonEnableWatcher(nextTV));
        // 监听键盘动作
        mobileET.setOnEditorActionListener(new EnterKeyClickListener(nextTV));
        // 手机号栏设置焦点
        mobileET.requestFocus();
    }

    @OnClick(R.id.iv_close)
    void close() {
        this.activity.exit();
    }

    @OnClick(R.id.tv_next)
    void toNext() {
        if (validateInput()) {
            showLoading();
            activity.setMobile(mobileET.getText().toString());
            activity.checkAccount(new LoginController.MessageCallback() {
                @Override
                public void onMessage(String message) {
                    // Loading is hidden before the switch, so every message, null included, leaves
                    // the indicator off.
                    hideLoading();
                    if (message == null) return;
                    switch (message) {
                        // pwdSet, pwdUnset and any unknown token all reach the same navigation.
                        // Placing default before the unused case is legal Java and does not change
                        // how the cases match.
                        case "pwdSet":
                        case "pwdUnset":
                        default:
                            activity.navigateTo(VerificationCodeFragment.class);
                            break;
                        // Only unused stops here, with a tip whose action opens registration.
                        case "unused":
                            showTip("手机号尚未注册", "前往注册", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.navigateTo(RegisterFragment.class);
                                }
                            });
                            break;
                    }
                }

                @Override
                public void onCancel() {
                    hideLoading();
                }
            });
        }
    }

    /**
     * 验证EditText的所有输入
     *
     * @return 无误则返回true
     */
    private boolean validateInput() {
        String mobile = mobileET.getText().toString();
        // Checks stop at the first failure, so an empty number shows the missing-number tip before
        // any format check runs.
        if (StringUtils.isBlank(mobile.trim())) {
            showTip("请输入手机号", null, null);
            return false;
        }
        if (!StringUtils.isMobile(mobile)) {
            showTip("手机格式不正确", null, null);
            return false;
        }
        return true;
    }

}
