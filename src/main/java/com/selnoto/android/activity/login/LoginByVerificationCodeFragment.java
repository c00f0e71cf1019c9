/*
 * Code-login entry screen that collects only the phone number. On each start it restores the saved
 * number and opens the keyboard; on next it asks the host for the number's status. A number with
 * or without a password, and any unrecognised status, moves on to the verification-code page. An
 * unregistered number instead gets a tip that leads to registration. The loading indicator is
 * hidden as soon as the host answers or fails.
 */
package com.selnoto.android.activity.login;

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

/**
 * 描述:登录界面
 *
 */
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
        loginHost.setMode(LoginMode.loginByCode);
        bindListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        String savedMobile = loginHost.getSavedMobile();

        if (!TextUtils.isEmpty(savedMobile)) {
            mobileET.setText(savedMobile);
            mobileET.setSelection(savedMobile.length());
        } else {
            mobileET.setText(mobileET.getText());
        }
        // The keyboard is requested after the text is set, and the field already has focus from
        // bindListeners.
        showKeyboard(mobileET);
    }

    private void bindListeners() {
        mobileET.setOnFocusChangeListener(new FocusHighlightListener((View) mobileET.getParent()));
        // Unlike the password page, button enabling is handed to a shared watcher class on this
        // single field.
        mobileET.addTextChangedListener(new ButtonEnableWatcher(nextTV));
        mobileET.setOnEditorActionListener(new EnterKeyClickListener(nextTV));
        // Focus is requested once per view creation, so showKeyboard in onStart has a focused
        // field to open on.
        mobileET.requestFocus();
    }

    @OnClick(R.id.iv_close)
    void close() {
        loginHost.closePage();
    }

    @OnClick(R.id.tv_next)
    void toNext() {
        if (validateMobile()) {
            showLoading();
            // The number is saved before the request, so it stays on the host even when the check
            // then fails.
            loginHost.saveMobile(mobileET.getText().toString());
            loginHost.checkMobile(new LoginCallbacks.MobileStatusCallback() {
                @Override
                public void onStatus(String status) {
                    // Loading is hidden before any branch, so every status, null included, clears
                    // it.
                    hideLoading();
                    // A null status does nothing beyond hiding loading: no page opens and no tip
                    // shows.
                    if (status != null)
                        switch (status) {
                            case "pwdSet":
                            case "pwdUnset":
                                loginHost.openPage(VerificationCodeFragment.class);
                                break;
                            case "unused":
                                showTip("手机号尚未注册", "前往注册", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loginHost.openPage(RegisterFragment.class);
                                    }
                                });
                                break;
                            // Statuses outside the three named ones take the same path as
                            // registered numbers.
                            default:
                                loginHost.openPage(VerificationCodeFragment.class);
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

    private boolean validateMobile() {
        String mobile = mobileET.getText().toString();
        // These are the password page's checks without the password: emptiness on the trimmed
        // text, then format on the raw text.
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
