/*
 * Handles the verification-code step. It requests a code when first shown and starts a countdown
 * on the get-code button after each successful request. On Next it verifies the entered code
 * through the login host. After a successful check it branches on the host's mode: register and
 * resetPassword go to SetupPasswordFragment, while loginByCode and loginByWeChat call the matching
 * host login. countDownTask is the single timer; it is cancelled before a new one starts and when
 * the fragment is destroyed.
 */
package com.selnoto.android.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.ButtonEnableWatcher;
import com.selnoto.android.component.CountdownTask;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;

/**
 * 验证码
 */

public class VerificationCodeFragment extends LoginBaseFragment {

    @BindView(R.id.tv_description)
    TextView descriptionTV;
    @BindView(R.id.et_code)
    EditText codeET;
    @BindView(R.id.tv_next)
    TextView nextTV;
    @BindView(R.id.tv_get_code)
    TextView getCodeTV;

    /**
     * This field is null until the first successful request.
     */
    private CountdownTask countDownTask;
    // set on attach so a code is requested once when the view is first created
    private boolean autoRequestCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verification_code, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
        // onAttach runs before onViewCreated, so the first view creation sends a request without
        // the tip. Clearing the flag means a view recreated without a new attach sends nothing.
        if (autoRequestCode) {
            requestVerificationCode(false);
            autoRequestCode = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        autoRequestCode = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The description is rebuilt on every start from the host's number, formatted by
        // StringUtils.formatMobile. The code field is emptied so a previous code is not
        // resubmitted.
        descriptionTV.setText("验证码已发送至 +86 " + StringUtils.formatMobile(loginHost.getMobile()));
        codeET.setText("");
        showKeyboard(codeET);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This stops the countdown task that was given getCodeTV.
        if (countDownTask != null) {
            countDownTask.cancel(true);
        }
    }

    private void setupListeners() {
        codeET.setOnFocusChangeListener(new FocusHighlightListener((View) codeET.getParent()));
        codeET.addTextChangedListener(new ButtonEnableWatcher(nextTV));
        codeET.setOnEditorActionListener(new EnterKeyClickListener(nextTV));
        codeET.requestFocus();
    }

    @OnClick(R.id.iv_back)
    void close() {
        loginHost.exit();
    }

    @OnClick(R.id.tv_next)
    void toNext() {
        // Loading is shown before the code is stored and verified. onVerify and onError both hide
        // it first, so every callback path ends the loading state. A false result shows a
        // wrong-code tip and stays on this screen.
        if (validateCode()) {
            showLoading();
            loginHost.setCode(codeET.getText().toString());
            loginHost.verifyCode(new LoginCallbacks.CodeVerifyCallback() {
                @Override
                public void onVerify(boolean isSuccess) {
                    hideLoading();
                    if (isSuccess) {
                        // register and resetPassword share the navigation, and each login mode
                        // calls its own host login. Both login helpers show loading again, because
                        // it was hidden just above.
                        switch (loginHost.getMode()) {
                            case register:
                            case resetPassword:
                                loginHost.navigateTo(SetupPasswordFragment.class);
                                break;
                            case loginByCode:
                                completeCodeLogin();
                                break;
                            case loginByWeChat:
                                completeWeChatLogin();
                                break;
                        }
                    } else {
                        showTip("验证码错误", null, null);
                    }
                }

                @Override
                public void onError() {
                    hideLoading();
                }
            });
        }

    }

    @OnClick(R.id.tv_get_code)
    void getVerificationCode() {
        requestVerificationCode(true);
    }

    private void completeCodeLogin() {
        showLoading();
        loginHost.loginByCode(new LoginCallbacks.ActionCallback() {
            @Override
            public void onSuccess() {
                ToastUtil.show(getSafeActivity(), "登录成功");
                hideLoading();
            }

            @Override
            public void onFailure() {
                hideLoading();
            }
        });
    }

    private void completeWeChatLogin() {
        showLoading();
        loginHost.loginByWeChat(new LoginCallbacks.ActionCallback() {
            @Override
            public void onSuccess() {
                hideLoading();
            }

            @Override
            public void onFailure() {
                hideLoading();
            }
        });
    }

    private void requestVerificationCode(final boolean withTip) {
        // The button is disabled while the request is in flight and re-enabled in both callbacks.
        // On success, any earlier countdown is cancelled before a fresh one is started on the
        // button.
        getCodeTV.setEnabled(false);
        loginHost.requestCode(new LoginCallbacks.ActionCallback() {
            @Override
            public void onSuccess() {
                getCodeTV.setEnabled(true);
                // withTip is false for the automatic request from onViewCreated and true for a tap
                // on the get-code button, so only a tap shows the sent tip.
                if (withTip) {
                    showTip("验证码将会发到你的手机，请注意查收", null, null);
                }
                if (countDownTask != null) {
                    countDownTask.cancel(true);
                }
                countDownTask = new CountdownTask(getCodeTV);
                countDownTask.execute();
            }

            @Override
            public void onFailure() {
                showTip("获取验证码失败", null, null);
                getCodeTV.setEnabled(true);
            }
        });
    }

    /**
     * Only emptiness is checked here; whether the code is correct is decided by the host's
     * verifyCode.
     */
    private boolean validateCode() {
        if (StringUtils.isEmpty(codeET.getText().toString())) {
            showTip("请输入验证码", null, null);
            return false;
        }
        return true;
    }
}
