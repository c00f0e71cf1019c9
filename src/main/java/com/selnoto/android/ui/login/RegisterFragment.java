/*
 * Shows the registration entry screen, where a phone number is validated and the activity checks
 * whether it already has an account. An unused number goes on to the code entry screen. A
 * registered number shows a tip whose action opens password login or code login, depending on
 * whether a password is set. The screen also offers WeChat login, the protocol page and a link to
 * password login, and like the login screens it marks its login type on view creation and refills
 * the number in onStart.
 */
package com.selnoto.android.ui.login;

import android.app.Activity;
import android.content.Intent;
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

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.ButtonEnableWatcher;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;
import com.selnoto.android.ui.personal.ProtocolActivity;

public class RegisterFragment extends LoginBaseFragment {

    @BindView(R.id.et_mobile)
    EditText mobileET;
    @BindView(R.id.tv_next)
    TextView nextTV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks register as the login type every time this view is created.
        activity.setLoginType(LoginType.register);
        setupListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        String mobile = this.activity.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            this.mobileET.setText(mobile);
            this.mobileET.setSelection(mobile.length());
        } else {
            // Setting the same text again fires the ButtonEnableWatcher, so the Next button
            // reflects the current field.
            this.mobileET.setText(this.mobileET.getText());
        }
    }

    private void setupListeners() {
        // 手机号栏
        mobileET.setOnFocusChangeListener(new FocusHighlightListener((View) mobileET.getParent()));
        mobileET.addTextChangedListener(new ButtonEnableWatcher(nextTV));
        mobileET.setOnEditorActionListener(new EnterKeyClickListener(nextTV));
    }

    @OnClick(R.id.iv_close)
    void close() {
        this.activity.exit();
    }

    @OnClick(R.id.ll_login_by_we_chat)
    void loginByWeChat() {
        // Loading is hidden in both callback branches.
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

    @OnClick(R.id.tv_next)
    void toNext() {
        if (validateInput()) {
            showLoading();
            activity.setMobile(mobileET.getText().toString());
            activity.checkAccount(new LoginController.MessageCallback() {
                @Override
                public void onMessage(String message) {
                    // Hidden before the switch, so every token, null included, leaves the
                    // indicator off.
                    hideLoading();
                    if (message == null) return;
                    switch (message) {
                        // pwdSet and pwdUnset show the same tip text but lead to different
                        // screens: password login when a password is set, code login when it is
                        // not.
                        case "pwdSet":
                            showTip("手机号已注册", "前往登录", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.navigateTo(LoginByPasswordFragment.class);
                                }
                            });
                            break;
                        case "pwdUnset":
                            showTip("手机号已注册", "前往登录", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.navigateTo(LoginByVerificationCodeFragment.class);
                                }
                            });
                            break;
                        // unused continues registration on the code entry screen. Tokens other
                        // than these three do nothing beyond hiding the loading indicator.
                        case "unused":
                            activity.navigateTo(VerificationCodeFragment.class);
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

    @OnClick(R.id.ll_protocol)
    void toProtocol() {
        // Opens the protocol as a separate activity, outside the activity's navigateTo flow.
        startActivity(new Intent(getSafeActivity(), ProtocolActivity.class));
    }

    @OnClick(R.id.ll_login)
    void toLogin() {
        // Goes straight to password login, without an account check.
        activity.navigateTo(LoginByPasswordFragment.class);
    }


    /**
     * 验证EditText的所有输入
     *
     * @return 无误则返回true
     */
    private boolean validateInput() {
        // Checks stop at the first failure. Blankness uses the trimmed number, and the format
        // check uses the raw text.
        String mobile = mobileET.getText().toString();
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
