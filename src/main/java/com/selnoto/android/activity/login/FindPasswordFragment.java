/*
 * Forgot-password step: the user enters a mobile number, and after a local check the host stores
 * it and asks the server for that number's status. The status decides the next screen. On creation
 * the fragment puts the host into reset-password mode and wires the number field to the next
 * button. On each start it refills the field from the host's stored number and raises the
 * keyboard.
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

public class FindPasswordFragment extends LoginBaseFragment {

    @BindView(R.id.et_mobile)
    EditText mobileET;
    @BindView(R.id.tv_next)
    TextView nextTV;

    public FindPasswordFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In LoginActivity this mode makes sendVerificationCode request the "register" code type,
        // and makes a successful reset show the password login screen.
        loginHost.setLoginMode(LoginMode.resetPassword);
        bindListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        String mobile = loginHost.getMobile();
        // A number the host already holds is shown with the cursor after its last digit.
        if (!TextUtils.isEmpty(mobile)) {
            mobileET.setText(mobile);
            mobileET.setSelection(mobile.length());
        } else {
            // Writing back the field's own text still fires its text-change listeners, so the
            // watcher on nextTV runs against the current content.
            mobileET.setText(mobileET.getText());
        }
        showKeyboard(mobileET);
    }

    private void bindListeners() {
        mobileET.setOnFocusChangeListener(new FocusHighlightListener((View) mobileET.getParent()));
        mobileET.addTextChangedListener(new ButtonEnableWatcher(nextTV));
        mobileET.setOnEditorActionListener(new EnterKeyClickListener(nextTV));
        mobileET.requestFocus();
    }

    @OnClick(R.id.iv_back)
    void close() {
        loginHost.goBack();
    }

    @OnClick(R.id.tv_next)
    void toNext() {
        if (validateMobile()) {
            showLoading();
            // The number is stored before the status request because the host's setMobile clears
            // any cached status, and checkMobileStatus queries the stored number.
            loginHost.setMobile(mobileET.getText().toString());
            loginHost.checkMobileStatus(new LoginCallbacks.MobileStatusCallback() {
                @Override
                public void onResult(String mobileStatus) {
                    hideLoading();
                    // A null status only hides the loading dialog; any status other than the three
                    // below also leads nowhere.
                    if (mobileStatus == null)
                        return;
                    switch (mobileStatus) {
                        case "unused":
                            // Unregistered number: the tip's button opens the registration screen.
                            showTip("手机号尚未注册", "前往注册", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loginHost.showFragment(RegisterFragment.class);
                                }
                            });
                            break;
                        // Both registered states, with or without a password, continue to code
                        // entry.
                        case "pwdSet":
                        case "pwdUnset":
                            loginHost.showFragment(VerificationCodeFragment.class);
                            break;
                    }
                }

                @Override
                public void onFailure() {
                    hideLoading();
                }
            });
        }
    }

    private boolean validateMobile() {
        boolean success = false;
        String mobile = mobileET.getText().toString();
        // Only the first failing check shows a tip: blank or whitespace-only input first, then a
        // format check on the untrimmed text; for example, "   " fails the first check.
        if (StringUtils.isEmpty(mobile.trim()))
            showTip("请输入手机号", null, null);
        else if (!StringUtils.isMobile(mobile))
            showTip("手机格式不正确", null, null);
        else
            success = true;
        return success;
    }
}
