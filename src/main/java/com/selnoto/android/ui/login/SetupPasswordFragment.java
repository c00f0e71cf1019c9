/*
 * Password step shared by registration, password reset and code login: it collects a password,
 * checks it, stores it on the controller, then calls registerAccount or resetPassword depending on
 * the login type. onStart adapts the wording and the Skip option to the type, and each action
 * shows loading until its callback arrives. Back and Skip both leave through exit.
 */
package com.selnoto.android.ui.login;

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

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.ButtonEnableWatcher;
import com.selnoto.android.component.FocusHighlightListener;

public class SetupPasswordFragment extends LoginBaseFragment {

    @BindView(R.id.tv_description)TextView descriptionTV;
    @BindView(R.id.et_password)EditText passwordET;
    @BindView(R.id.iv_visibility)ImageView visibilityIV;
    @BindView(R.id.tv_skip)TextView skipTV;
    @BindView(R.id.tv_next)TextView nextTV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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

        // Register and reset need a password, so Skip is hidden; INVISIBLE rather than GONE keeps
        // its space in the layout. Any other type, such as loginByCode, may skip.
        switch (activity.getLoginType()) {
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

        // Next starts disabled whatever the field holds when the listeners are attached.
        nextTV.setEnabled(false);
    }

    @OnClick(R.id.iv_back)
    void close() {
        activity.exit();
    }

    @OnClick(R.id.iv_visibility)
    void switchVisibility() {
        // The selection is saved here and put back after the input type changes, so the cursor
        // stays where the user left it.
        int startPosition = passwordET.getSelectionStart();
        int endPosition = passwordET.getSelectionEnd();
        // Masking off TYPE_CLASS_TEXT (0x1) leaves only the variation. Visible text is 0x91, which
        // becomes 0x90 and matches, so the field switches to hidden (0x81). Hidden gives 0x80,
        // which does not match, so the field switches to visible.
        if ((passwordET.getInputType() & ~InputType.TYPE_CLASS_TEXT) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            visibilityIV.setImageResource(R.drawable.ic_eye_show);
        } else {
            passwordET.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            visibilityIV.setImageResource(R.drawable.ic_eye_hide);
        }
        passwordET.setSelection(startPosition, endPosition);
    }

    @OnClick(R.id.tv_next)
    void next() {
        if (validatePassword()) {
            // The password is stored before either call so the controller has it when registering
            // or resetting.
            activity.setPassword(passwordET.getText().toString());
            // loginByPassword and loginByWeChat have no case here, so for them Next only stores
            // the password.
            switch (activity.getLoginType()) {
                case register:
                    registerPassword();
                    break;
                case resetPassword:
                case loginByCode:
                    submitNewPassword();
                    break;
            }
        }
    }

    @OnClick(R.id.tv_skip)
    void skip() {
        activity.exit();
    }

    private void registerPassword() {
        showLoading();
        activity.registerAccount(new LoginController.ActionCallback() {
            @Override
            public void onSuccess() {
                // The callback only shows a toast and hides loading; this fragment does not
                // navigate afterwards.
                CustomToast.show(getSafeActivity(), "注册成功");
                hideLoading();
            }

            @Override
            public void onFailure() {
                hideLoading();
            }
        });
    }

    private void submitNewPassword() {
        showLoading();
        // Reset and code login both set the new password through resetPassword.
        activity.resetPassword(new LoginController.ActionCallback() {
            @Override
            public void onSuccess() {
                CustomToast.show(getSafeActivity(), "设置密码成功");
                hideLoading();
            }

            @Override
            public void onFailure() {
                hideLoading();
            }
        });
    }

    private boolean validatePassword() {
        String password = passwordET.getText().toString();
        // Rejects blank input, then anything under 6 characters: 'abc12' (5) fails and 'abc123'
        // (6) passes. No upper limit or character check is made here.
        if (StringUtils.isBlank(password)) {
            showTip("请输入密码", null, null);
            return false;
        } else if (password.length() < 6) {
            showTip("密码不能少于6位", null, null);
            return false;
        }
        return true;
    }
}
