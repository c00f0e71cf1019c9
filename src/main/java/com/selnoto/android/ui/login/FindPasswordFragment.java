/*
 * Lets the user enter a mobile number to start password recovery. It marks the shared login state
 * as a reset, pre-fills any number the host activity already holds, and on the next button asks
 * the host for that number's account status. A known number, with or without a password, moves on
 * to the verification code screen; an unregistered one gets a tip whose action opens registration.
 * Views are bound by the base class in onViewCreated, so the listeners are attached only after
 * that super call.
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
import com.selnoto.android.component.ButtonEnableWatcher;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;
import com.selnoto.android.util.StringUtils;

public class FindPasswordFragment extends LoginBaseFragment {

    @BindView(R.id.et_mobile)
    EditText mobileET;
    @BindView(R.id.tv_next)
    TextView nextTV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The reset type makes the host's sendCode request a code of type register, and makes a
        // successful reset return to password login.
        activity.setLoginType(LoginType.resetPassword);
        setupListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        String mobile = activity.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            mobileET.setText(mobile);
            mobileET.setSelection(mobile.length());
        } else {
            // Setting the current text again fires the text watcher added in setupListeners, even
            // when no number is stored.
            mobileET.setText(mobileET.getText());
        }
        showKeyboard(mobileET);
    }

    private void setupListeners() {
        mobileET.setOnFocusChangeListener(new FocusHighlightListener((View) mobileET.getParent()));
        mobileET.addTextChangedListener(new ButtonEnableWatcher(nextTV));
        mobileET.setOnEditorActionListener(new EnterKeyClickListener(nextTV));
        mobileET.requestFocus();
    }

    @OnClick(R.id.iv_back)
    void close() {
        activity.exit();
    }

    @OnClick(R.id.tv_next)
    void toNext() {
        if (validateMobile()) {
            showLoading();
            // setMobile also clears the host's cached password status, so the status fetched next
            // belongs to this number.
            activity.setMobile(mobileET.getText().toString());
            activity.checkAccount(new LoginController.MessageCallback() {
                @Override
                public void onMessage(String message) {
                    hideLoading();
                    // A null message only hides the loader; any message other than the three cases
                    // below is ignored in the same way.
                    if (message == null) {
                        return;
                    }
                    switch (message) {
                        case "pwdSet":
                        case "pwdUnset":
                            // Both password states continue to verification; the host keeps the
                            // fetched status for the later steps.
                            activity.navigateTo(VerificationCodeFragment.class);
                            break;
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

    private boolean validateMobile() {
        String mobile = mobileET.getText().toString();
        // Whitespace-only input counts as empty, but isMobile below checks the untrimmed text.
        if (StringUtils.isEmpty(mobile.trim())) {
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
