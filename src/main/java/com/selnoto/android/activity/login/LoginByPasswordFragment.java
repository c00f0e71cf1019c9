/*
 * Password login screen driven through loginHost. Each time the view is created it reports its
 * mode, and each start restores the saved phone number; the next button stays enabled only while
 * both fields hold text. Tapping next checks the form locally, stores the number and password on
 * the host, then asks the host for the number's status. That status string decides whether the
 * host completes the password login or a tip offers code login or registration. Every asynchronous
 * branch ends by hiding the loading indicator shown before the request.
 */
package com.selnoto.android.activity.login;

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

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;

/**
 * 描述:登录界面
 *
 */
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
     * One watcher is shared by both fields, so an edit to either one re-evaluates the button
     * against the current text of both.
     */
    private LoginFormWatcher formWatcher;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_by_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so the host is told this page's mode each time the view is
        // rebuilt.
        loginHost.setMode(LoginMode.loginByPassword);
        bindListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventTracker.trackPageView(activity, "进入登录页");
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onViewCreated, so formWatcher is already attached when the text below
        // is set.
        String savedMobile = loginHost.getSavedMobile();
        if (!TextUtils.isEmpty(savedMobile)) {
            mobileET.setText(savedMobile);
            // The cursor goes to the end: an 11-character number leaves the selection at 11.
            mobileET.setSelection(savedMobile.length());
        } else {
            // Setting the field to its own text still fires the attached watcher, so the next
            // button's enabled state matches whatever text the field already holds.
            mobileET.setText(mobileET.getText());
        }
    }

    private void bindListeners() {
        formWatcher = new LoginFormWatcher();
        // The highlight listener is given the field's parent, so the layout must nest each field
        // inside another View.
        mobileET.setOnFocusChangeListener(new FocusHighlightListener((View) mobileET.getParent()));
        mobileET.addTextChangedListener(formWatcher);

        passwordET.setOnFocusChangeListener(new FocusHighlightListener((View) passwordET.getParent()));
        passwordET.setOnEditorActionListener(new EnterKeyClickListener(nextTV));
        passwordET.addTextChangedListener(formWatcher);
    }

    @OnClick(R.id.iv_close)
    void close() {
        loginHost.closePage();
    }

    @OnClick(R.id.iv_visibility)
    void switchVisibility() {
        // The selection is captured first and restored at the end, because changing the input type
        // can move the cursor.
        int selectionStart = passwordET.getSelectionStart();
        int selectionEnd = passwordET.getSelectionEnd();
        // Masking out TYPE_CLASS_TEXT leaves only the variation bits. A visible field gives 0x91 &
        // ~0x01 = 0x90, which equals TYPE_TEXT_VARIATION_VISIBLE_PASSWORD; a hidden field gives
        // 0x80 and takes the else branch.
        if ((passwordET.getInputType() & ~InputType.TYPE_CLASS_TEXT) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            // Password is visible now, hide it
            passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            visibilityIV.setImageResource(R.drawable.ic_eye_show);
        } else {
            // Password is hidden now, show it
            passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            visibilityIV.setImageResource(R.drawable.ic_eye_hide);
        }
        passwordET.setSelection(selectionStart, selectionEnd);
    }

    @OnClick(R.id.tv_next)
    void toNext() {
        // Nothing is sent unless all local checks pass, and a failed check has already shown its
        // own tip.
        if (validateForm()) {
            loginWithPassword();
        }
    }

    @OnClick(R.id.tv_login_by_code)
    void toLoginByCode() {
        loginHost.openPage(LoginByVerificationCodeFragment.class);
    }

    @OnClick(R.id.tv_forget_password)
    void forgetPassword() {
        loginHost.openPage(FindPasswordFragment.class);
    }

    @OnClick(R.id.ll_login_by_we_chat)
    void loginByWeChat() {
        showLoading();
        // The loading indicator stays up until the host calls back, and both outcomes hide it.
        loginHost.loginByWeChat(new LoginCallbacks.ActionCallback() {
            @Override
            public void onSuccess() {
                hideLoading();
                ToastUtil.show(getSafeActivity(), "登录成功");
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        });
    }

    @OnClick(R.id.ll_register)
    void toRegister() {
        loginHost.openPage(RegisterFragment.class);
    }

    private boolean validateForm() {
        String mobile = mobileET.getText().toString();
        // Emptiness is tested on the trimmed text, but isMobile receives the untrimmed text.
        if (StringUtils.isEmpty(mobile.trim())) {
            showTip("请输入手机号", null, null);
        } else if (!StringUtils.isMobile(mobile)) {
            showTip("手机格式不正确", null, null);
        } else if (StringUtils.isEmpty(passwordET.getText().toString())) {
            showTip("请输入密码", null, null);
        } else {
            return true;
        }

        return false;
    }

    private void loginWithPassword() {
        showLoading();
        // Both values are stored on the host before the status request is made, so they are
        // already there whichever status arrives.
        loginHost.saveMobile(mobileET.getText().toString());
        loginHost.savePassword(passwordET.getText().toString());
        loginHost.checkMobile(new LoginCallbacks.MobileStatusCallback() {
            @Override
            public void onStatus(String status) {
                // A null status, an unrecognised status and onError all just hide loading, with no
                // tip.
                if (status != null) {
                    switch (status) {
                        case "pwdSet":
                            // Only a number with a password set goes on to the real login, and
                            // loading stays shown until this second callback answers.
                            loginHost.completePasswordLogin(new LoginCallbacks.ActionCallback() {
                                @Override
                                public void onSuccess() {
                                    hideLoading();
                                    ToastUtil.show(getSafeActivity(), "登录成功");
                                }

                                @Override
                                public void onCancel() {
                                    hideLoading();
                                }
                            });
                            break;
                        case "pwdUnset":
                            // The tip's button leads to code login, and loading is hidden right
                            // after the tip is shown.
                            showTip("这个账户尚未设置密码", "验证码登录", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loginHost.openPage(LoginByVerificationCodeFragment.class);
                                }
                            });
                            hideLoading();
                            break;
                        case "unused":
                            showTip("手机号尚未注册", "前往注册", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loginHost.openPage(RegisterFragment.class);
                                }
                            });
                            hideLoading();
                            break;
                        default:
                            hideLoading();
                            break;
                    }
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onError() {
                hideLoading();
            }
        });
    }

    private class LoginFormWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enabled only when both fields are non-empty, and whitespace counts as text, so the
            // real checks stay in validateForm.
            nextTV.setEnabled(mobileET.getText().length() > 0 && passwordET.getText().length() > 0);
        }
    }
}
