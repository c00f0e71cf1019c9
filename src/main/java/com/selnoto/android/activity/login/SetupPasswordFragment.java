/*
 * Takes a password and submits it through the shared login host; both the wording and the Skip
 * button depend on the host's mode. onStart shows the 6-12 character prompt and hides Skip for
 * register and resetPassword, and shows a gentler prompt with Skip otherwise. Next checks the
 * length, stores the password on the host, then calls register in register mode or resetPassword
 * in loginByCode and resetPassword modes. Each submission shows loading, and both callback
 * branches hide it again.
 */
package com.selnoto.android.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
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
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.ButtonEnableWatcher;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;

/**
 * 密码设置或更改
 */

public class SetupPasswordFragment extends LoginBaseFragment {

    @BindView(R.id.tv_description)
    TextView descriptionTV;
    @BindView(R.id.et_password)
    EditText passwordET;
    @BindView(R.id.iv_visibility)
    ImageView visibilityIV;
    @BindView(R.id.tv_next)
    TextView nextTV;
    @BindView(R.id.tv_skip)
    TextView skipTV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // register and resetPassword fall through to the same branch. INVISIBLE hides Skip but
        // keeps its space in the layout.
        switch (loginHost.getMode()) {
            case register:
            case resetPassword:
                descriptionTV.setText("请设置6-12位密码，支持数字与大小写字母");
                skipTV.setVisibility(View.INVISIBLE);
                break;
            default:
                descriptionTV.setText("设置一个好记登录密码，方便下次登录");
                skipTV.setVisibility(View.VISIBLE);
                break;
        }
        showKeyboard(passwordET);
    }

    private void setupListeners() {
        passwordET.setOnFocusChangeListener(new FocusHighlightListener((View) passwordET.getParent()));
        passwordET.addTextChangedListener(new ButtonEnableWatcher(nextTV));
        passwordET.setOnEditorActionListener(new EnterKeyClickListener(nextTV));
        passwordET.requestFocus();
        // Next starts disabled while the field is still empty.
        nextTV.setEnabled(false);
    }

    @OnClick(R.id.iv_back)
    void close() {
        loginHost.exit();
    }

    @OnClick(R.id.iv_visibility)
    void switchVisibility() {
        // The selection is read before setInputType and written back afterwards, so the caret
        // stays where the user left it.
        int start = passwordET.getSelectionStart();
        int end = passwordET.getSelectionEnd();
        int inputType = passwordET.getInputType();
        // toggle between the visible and the hidden password input type
        if ((inputType & ~InputType.TYPE_CLASS_TEXT) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            // Example: a shown field is TYPE_CLASS_TEXT | VISIBLE_PASSWORD = 0x01 | 0x90 = 0x91.
            // Masking off the class bit gives 0x90, which matches, so the field becomes 0x81
            // (hidden). A type carrying any other flag bits fails the equality and is set to the
            // visible type.
            passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            visibilityIV.setImageResource(R.drawable.ic_eye_show);
        } else {
            passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            visibilityIV.setImageResource(R.drawable.ic_eye_hide);
        }
        passwordET.setSelection(start, end);
    }

    @OnClick(R.id.tv_next)
    void next() {
        if (validatePassword()) {
            loginHost.setPassword(passwordET.getText().toString());
            // loginByCode and resetPassword both end in the host's resetPassword, while register
            // creates the account. The password is already stored on the host, so the callbacks
            // take no arguments.
            switch (loginHost.getMode()) {
                case loginByCode:
                case resetPassword:
                    submitPasswordSetup();
                    break;
                case register:
                    submitRegistration();
                    break;
            }
        }
    }

    @OnClick(R.id.tv_skip)
    void skip() {
        loginHost.exit();
    }

    private void submitRegistration() {
        showLoading();
        loginHost.register(new LoginCallbacks.ActionCallback() {
            @Override
            public void onSuccess() {
                // On success a toast is shown through getSafeActivity before loading is hidden;
                // onFailure only hides loading.
                ToastUtil.show(getSafeActivity(), "注册成功");
                hideLoading();
            }

            @Override
            public void onFailure() {
                hideLoading();
            }
        });
    }

    private void submitPasswordSetup() {
        showLoading();
        loginHost.resetPassword(new LoginCallbacks.ActionCallback() {
            @Override
            public void onSuccess() {
                ToastUtil.show(getSafeActivity(), "设置密码成功");
                hideLoading();
            }

            @Override
            public void onFailure() {
                hideLoading();
            }
        });
    }


    /**
     * Empty input and input shorter than 6 characters each get their own tip. For example, "abc12"
     * (5) fails and "abc123" (6) passes. The text is not trimmed, so spaces count toward the
     * length.
     */
    private boolean validatePassword() {
        String password = passwordET.getText().toString();
        if (StringUtils.isEmpty(password)) {
            showTip("请输入密码", null, null);
        } else if (password.length() < 6) {
            showTip("密码不能少于6位", null, null);
        } else {
            return true;
        }
        return false;
    }
}
