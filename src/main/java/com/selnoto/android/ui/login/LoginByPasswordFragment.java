/*
 * Shows a phone-number-and-password login screen inside the login activity and runs the account
 * check that decides how login goes on. When the view is created, it records the login type on the
 * activity and wires the field listeners. onStart refills the number field from the activity. The
 * Next button is enabled only while both fields are non-empty. A Next click validates the input,
 * stores the number and password on the activity, then asks the activity to check the account, and
 * the returned token picks password login, a tip pointing to code login, or a tip pointing to
 * registration.
 */
package com.selnoto.android.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;

public class LoginByPasswordFragment extends LoginBaseFragment {

    @BindView(R.id.et_mobile)
    EditText mobileET;
    @BindView(R.id.et_password)
    EditText passwordET;
    @BindView(R.id.iv_visibility)
    ImageView visibilityIV;
    @BindView(R.id.tv_next)
    TextView nextTV;

    /**
     * One watcher instance is added to both fields, so a change in either field re-evaluates the
     * Next button.
     */
    private LoginInputWatcher inputWatcher;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_by_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs on every view creation, so returning to this screen marks the activity's login
        // type as password login again before any action.
        activity.setLoginType(LoginType.loginByPassword);
        setupListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Carries a number typed on another login screen into this one, and places the cursor
        // after its last character.
        String mobile = this.activity.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            this.mobileET.setText(mobile);
            this.mobileET.setSelection(mobile.length());
        } else {
            // Setting the same text again fires the text watchers, so the Next button's enabled
            // state is recomputed even when no number was carried over.
            this.mobileET.setText(this.mobileET.getText());
        }
    }

    private void setupListeners() {
        inputWatcher = new LoginInputWatcher();
        // 手机号栏
        mobileET.setOnFocusChangeListener(new FocusHighlightListener((View) mobileET.getParent()));
        mobileET.addTextChangedListener(inputWatcher);
        // 密码栏
        passwordET.setOnFocusChangeListener(new FocusHighlightListener((View) passwordET.getParent()));
        passwordET.setOnEditorActionListener(new EnterKeyClickListener(nextTV));
        passwordET.addTextChangedListener(inputWatcher);
    }

    @OnClick(R.id.iv_close)
    void close() {
        this.activity.exit();
    }

    @OnClick(R.id.iv_visibility)
    void switchVisibility() {
        // The selection is read before the input type changes and restored at the end, so toggling
        // keeps the cursor and selection where the user left them.
        int selectionStart = passwordET.getSelectionStart();
        int selectionEnd = passwordET.getSelectionEnd();
        // Clears the text class bit and compares the rest. With the visible type 0x91, 0x91 & ~0x1
        // gives 0x90, which matches the visible variation, so this branch hides the password. The
        // hidden type 0x81 gives 0x80 and falls to the else branch.
        if ((passwordET.getInputType() & ~InputType.TYPE_CLASS_TEXT) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            // 隐藏密码
            passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            visibilityIV.setImageResource(R.drawable.ic_eye_show);
        } else {
            // 显示密码
            passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            visibilityIV.setImageResource(R.drawable.ic_eye_hide);
        }
        passwordET.setSelection(selectionStart, selectionEnd);
    }

    @OnClick(R.id.tv_next)
    void toNext() {
        // Only a valid number with a non-blank password reaches the account check. A failed check
        // shows a tip and never turns the loading indicator on.
        if (validateInput()) {
            submitLogin();
        }
    }

    @OnClick(R.id.tv_login_by_code)
    void toLoginByCode() {
        this.activity.navigateTo(LoginByVerificationCodeFragment.class);
    }

    @OnClick(R.id.tv_forget_password)
    void forgetPassword() {
        this.activity.navigateTo(FindPasswordFragment.class);
    }

    @OnClick(R.id.ll_login_by_we_chat)
    void loginByWeChat() {
        // The loading indicator is shown before the request and hidden in both callback branches.
        showLoading();
        activity.loginByWeChat(new LoginController.ActionCallback() {
            @Override
            public void onSuccess() {
                hideLoading();
                CustomToast.show(getSafeActivity(), "登录成功");
            }

            @Override
            public void onFailure() {
                hideLoading();
            }
        });
    }

    @OnClick(R.id.ll_register)
    void toRegister() {
        this.activity.navigateTo(RegisterFragment.class);
    }


    /**
     * 验证EditText的所有输入
     *
     * @return 无误则返回true
     */
    private boolean validateInput() {
        // Checks run in order and stop at the first failure, so an empty number gives the
        // missing-number tip rather than the format tip. Blankness is tested on the trimmed
        // number, but the format check gets the untrimmed text.
        String mobile = mobileET.getText().toString();
        if (StringUtils.isBlank(mobile.trim())) {
            showTip("请输入手机号", null, null);
            return false;
        }
        if (!StringUtils.isMobile(mobile)) {
            showTip("手机格式不正确", null, null);
            return false;
        }
        // The password is checked as typed, without trimming.
        String password = passwordET.getText().toString();
        if (StringUtils.isBlank(password)) {
            showTip("请输入密码", null, null);
            return false;
        }
        return true;
    }

    private void submitLogin() {
        // Every branch below ends in hideLoading, either directly or inside the nested login
        // callbacks, so the indicator is always taken down.
        showLoading();
        // Both values are stored on the activity before checkAccount, which itself takes no
        // credentials as arguments.
        activity.setMobile(mobileET.getText().toString());
        activity.setPassword(passwordET.getText().toString());
        activity.checkAccount(new LoginController.MessageCallback() {
            @Override
            public void onMessage(String message) {
                // A null message ends the flow and only removes the loading indicator.
                if (message == null) {
                    hideLoading();
                    return;
                }
                switch (message) {
                    // pwdSet keeps the loading indicator visible across the second request and
                    // hides it in that request's callbacks.
                    case "pwdSet":
                        activity.loginByPassword(new LoginController.ActionCallback() {
                            @Override
                            public void onSuccess() {
                                hideLoading();
                                CustomToast.show(getSafeActivity(), "登录成功");
                            }

                            @Override
                            public void onFailure() {
                                hideLoading();
                            }
                        });
                        break;
                    // pwdUnset shows a tip whose action opens the code login screen.
                    case "pwdUnset":
                        showTip("这个账户尚未设置密码", "验证码登录", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.navigateTo(LoginByVerificationCodeFragment.class);
                            }
                        });
                        hideLoading();
                        break;
                    // unused shows a tip whose action opens registration.
                    case "unused":
                        showTip("手机号尚未注册", "前往注册", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.navigateTo(RegisterFragment.class);
                            }
                        });
                        hideLoading();
                        break;
                    // Any other token only removes the loading indicator.
                    default:
                        hideLoading();
                        break;
                }
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        });
    }

    /**
     * 输入监听
     */
    private class LoginInputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads both fields rather than the edited Editable. For example, number "138" with an
            // empty password gives false and disables Next.
            boolean result = mobileET.getText().length() > 0 && passwordET.getText().length() > 0;
            nextTV.setEnabled(result);
        }

    }
}
