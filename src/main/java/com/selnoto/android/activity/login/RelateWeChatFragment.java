/*
 * Collects a phone number for linking a WeChat login and hands it to the next step. When the view
 * is created it sets the shared login host's mode to loginByWeChat; on each start it fills the
 * field from the number kept on the host. On Next it validates the number, stores it back on the
 * host and navigates to VerificationCodeFragment. The code screen later reads both the number and
 * the mode from that same host.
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
 * 绑定微信
 */

public class RelateWeChatFragment extends LoginBaseFragment {

    @BindView(R.id.et_mobile)
    EditText mobileET;
    @BindView(R.id.tv_next)
    TextView nextTV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_relate_we_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The mode is set before any Next click can happen, so VerificationCodeFragment later
        // takes its completeWeChatLogin branch.
        loginHost.setMode(LoginMode.loginByWeChat);
        setupListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the host already holds a number, for example on returning from the code screen, it is
        // restored with the caret at its end. Otherwise the current text is set again, which runs
        // the text watchers added in setupListeners.
        String mobile = loginHost.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            mobileET.setText(mobile);
            mobileET.setSelection(mobile.length());
        } else {
            mobileET.setText(mobileET.getText());
        }
        showKeyboard(mobileET);
    }

    private void setupListeners() {
        // The focus highlight is applied to the field's parent container, not to the field itself.
        mobileET.setOnFocusChangeListener(new FocusHighlightListener((View) mobileET.getParent()));
        mobileET.addTextChangedListener(new ButtonEnableWatcher(nextTV));
        mobileET.setOnEditorActionListener(new EnterKeyClickListener(nextTV));
        mobileET.requestFocus();
    }

    @OnClick(R.id.iv_back)
    void close() {
        loginHost.exit();
    }

    @OnClick(R.id.tv_next)
    void toNext() {
        if (validateMobile()) {
            loginHost.setMobile(mobileET.getText().toString());
            loginHost.navigateTo(VerificationCodeFragment.class);
        }
    }

    /**
     * Blank or whitespace-only input gets one tip, and text that StringUtils.isMobile rejects gets
     * another. Only a passing number returns true, and the untrimmed text is what toNext stores.
     */
    private boolean validateMobile() {
        String mobile = mobileET.getText().toString();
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
