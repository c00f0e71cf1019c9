/*
 * Registration entry screen that takes a phone number and restores the saved one on each start. On
 * next it asks the host for the number's status. Only an unregistered number goes on to the
 * verification-code page. A registered number gets a tip whose button opens password login or code
 * login, depending on whether a password is set. Other taps cover closing, WeChat login, the
 * protocol screen and a jump to password login, and attaching the page logs a view event.
 */
package com.selnoto.android.activity.login;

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

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.personal.ProtocolActivity;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.ButtonEnableWatcher;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;

/**
 * 描述:注册界面
 *
 */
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
        // Register mode is set on the host on every view creation, before any page is opened from
        // this screen.
        loginHost.setMode(LoginMode.register);
        bindListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventTracker.trackPageView(activity, "进入注册页");
    }

    @Override
    public void onStart() {
        super.onStart();
        String savedMobile = loginHost.getSavedMobile();
        if (!TextUtils.isEmpty(savedMobile)) {
            mobileET.setText(savedMobile);
            mobileET.setSelection(savedMobile.length());
        } else {
            // Setting the field to its own text fires the attached text watcher against the
            // current text, just as restoring a saved number does.
            mobileET.setText(mobileET.getText());
        }
    }

    private void bindListeners() {
        mobileET.setOnFocusChangeListener(new FocusHighlightListener((View) mobileET.getParent()));
        mobileET.addTextChangedListener(new ButtonEnableWatcher(nextTV));
        mobileET.setOnEditorActionListener(new EnterKeyClickListener(nextTV));
    }

    @OnClick(R.id.iv_close)
    void close() {
        loginHost.closePage();
    }

    @OnClick(R.id.ll_login_by_we_chat)
    void loginByWeChat() {
        showLoading();
        // This is the same flow as the password page: loading stays up until the host reports
        // success or cancel.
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

    @OnClick(R.id.tv_next)
    void toNext() {
        if (validateMobile()) {
            showLoading();
            loginHost.saveMobile(mobileET.getText().toString());
            loginHost.checkMobile(new LoginCallbacks.MobileStatusCallback() {
                @Override
                public void onStatus(String status) {
                    // Loading is hidden before the switch, so every outcome clears it.
                    hideLoading();
                    // A null status, or one outside the three cases, only hides loading; no tip or
                    // page follows.
                    if (status != null)
                        switch (status) {
                            case "unused":
                                loginHost.openPage(VerificationCodeFragment.class);
                                break;
                            // pwdSet and pwdUnset show the same tip text but open different pages
                            // from its button.
                            case "pwdSet":
                                showTip("手机号已注册", "前往登录", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loginHost.openPage(LoginByPasswordFragment.class);
                                    }
                                });
                                break;
                            case "pwdUnset":
                                showTip("手机号已注册", "前往登录", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loginHost.openPage(LoginByVerificationCodeFragment.class);
                                    }
                                });
                                break;
                        }

                }

                @Override
                public void onError() {
                    hideLoading();
                }
            });
        }
    }

    @OnClick(R.id.ll_protocol)
    void toProtocol() {
        // This starts its own activity instead of going through loginHost.openPage.
        startActivity(new Intent(getSafeActivity(), ProtocolActivity.class));
    }

    @OnClick(R.id.ll_login)
    void toLogin() {
        // Opens password login straight away, with no check.
        loginHost.openPage(LoginByPasswordFragment.class);
    }

    private boolean validateMobile() {
        String mobile = mobileET.getText().toString();
        // Emptiness is judged on the trimmed text, the format on the untrimmed text.
        if (StringUtils.isEmpty(mobile.trim())) {
            showTip("请输入手机号", null, null);
        } else if (!StringUtils.isMobile(mobile)) {
            showTip("手机格式不正确", null, null);
        } else {
            return true;
        }
        return false;
    }
}
