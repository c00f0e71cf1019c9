/*
 * Verification-code step shared by the flows. On attach it arranges for a code to be sent and
 * shows the masked number; on submit it stores the code and asks the controller to verify it. A
 * positive result is routed by login type to the password screen, code login or WeChat binding.
 * Resending uses the same request path and restarts a CountdownTask on the resend button, which is
 * cancelled when the fragment is destroyed.
 */
package com.selnoto.android.ui.login;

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

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.CountdownTask;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.ButtonEnableWatcher;
import com.selnoto.android.component.FocusHighlightListener;

public class VerificationCodeFragment extends LoginBaseFragment {

    @BindView(R.id.tv_description)TextView descriptionTV;
    @BindView(R.id.et_code)EditText codeET;
    @BindView(R.id.tv_next)TextView nextTV;
    @BindView(R.id.tv_get_code)TextView getCodeTV;

    /**
     * Only one countdown runs at a time: a new request cancels the previous one before starting
     * another.
     */
    private CountdownTask countdownTask;

    /**
     * Set on every attach and consumed once in onViewCreated, so a code is sent automatically once
     * per attach, not each time the view is rebuilt.
     */
    private boolean pendingCodeRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verification_code, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupListeners();
        // The request waits for onViewCreated because it needs getCodeTV, which is bound only once
        // the view exists.
        if (pendingCodeRequest) {
            // Passing false means the automatic send shows no hint; only a tap on the resend
            // button shows it.
            requestVerificationCode(false);
            pendingCodeRequest = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        pendingCodeRequest = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        descriptionTV.setText("验证码已发送至 +86 " + StringUtils.maskMobile(activity.getMobile()));
        // The code field is cleared on each start, so an old code is not resubmitted after
        // returning to the screen.
        codeET.setText("");
        showKeyboard(codeET);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the countdown so it no longer runs against getCodeTV once the fragment is
        // destroyed.
        if (countdownTask != null) {
            countdownTask.cancel(true);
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
        activity.exit();
    }

    @OnClick(R.id.tv_next)
    void toNext() {
        if (validateCode()) {
            showLoading();
            // The code is stored before verifyCode so the controller checks what is in the field
            // now.
            activity.setVerificationCode(codeET.getText().toString());
            activity.verifyCode(new LoginController.VerifyCallback() {
                @Override
                public void onResult(boolean success) {
                    hideLoading();
                    if (success) {
                        // register and resetPassword go on to choose a password; loginByPassword
                        // has no case, so a success changes nothing for it.
                        switch (activity.getLoginType()) {
                            case register:
                            case resetPassword:
                                activity.navigateTo(SetupPasswordFragment.class);
                                break;
                            case loginByCode:
                                loginByCode();
                                break;
                            case loginByWeChat:
                                loginByWeChat();
                                break;
                        }
                    } else {
                        // false means the code was rejected; onError below only hides loading,
                        // without a tip.
                        showTip("验证码错误", null ,null);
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

    private void loginByCode() {
        showLoading();
        activity.loginByCode(new LoginController.ActionCallback() {
            @Override
            public void onSuccess() {
                CustomToast.show(getSafeActivity(), "登录成功");
                hideLoading();
            }

            @Override
            public void onFailure() {
                hideLoading();
            }
        });
    }

    private void loginByWeChat() {
        showLoading();
        // The WeChat flow binds the account here through bindWeChatAccount; the controller's
        // loginByWeChat is not called from this screen.
        activity.bindWeChatAccount(new LoginController.ActionCallback() {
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

    private void requestVerificationCode(final boolean showHint) {
        // Disabled while the request is in flight so a code cannot be requested again before the
        // answer arrives.
        getCodeTV.setEnabled(false);
        activity.sendCode(new LoginController.ActionCallback() {
            @Override
            public void onSuccess() {
                getCodeTV.setEnabled(true);
                if (showHint) {
                    showTip("验证码将会发到你的手机，请注意查收", null, null);
                }
                // Cancelling the old countdown before starting a new one keeps two tasks from
                // updating getCodeTV at the same time.
                if (countdownTask != null) {
                    countdownTask.cancel(true);
                }
                countdownTask = new CountdownTask(getCodeTV);
                countdownTask.execute();
            }

            @Override
            public void onFailure() {
                showTip("获取验证码失败", null, null);
                getCodeTV.setEnabled(true);
            }
        });
    }

    private boolean validateCode() {
        String code = codeET.getText().toString();
        if (StringUtils.isBlank(code)) {
            showTip("请输入验证码", null, null);
            return false;
        }
        return true;
    }
}
