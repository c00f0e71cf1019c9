/*
 * First step of the WeChat flow: it asks for a mobile number, checks it, stores it on the host
 * controller and moves on to the verification-code screen. Setting the type to loginByWeChat in
 * onViewCreated is what later makes the code screen bind WeChat instead of registering or logging
 * in.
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
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.ButtonEnableWatcher;
import com.selnoto.android.component.FocusHighlightListener;
import com.selnoto.android.util.StringUtils;

public class RelateWeChatFragment extends LoginBaseFragment {

    @BindView(R.id.et_mobile)EditText mobileET;
    @BindView(R.id.tv_next)TextView nextTV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_relate_we_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set before any navigation, because VerificationCodeFragment reads the type once the code
        // is verified.
        activity.setLoginType(LoginType.loginByWeChat);
        setupListeners();
    }

    @Override
    public void onStart() {
        super.onStart();

        String mobile = activity.getMobile();
        // A number already stored on the controller is prefilled, with the cursor after its last
        // digit.
        if (!TextUtils.isEmpty(mobile)) {
            mobileET.setText(mobile);
            mobileET.setSelection(mobile.length());
        } else {
            // Re-setting the current text fires the TextWatcher added in setupListeners, so the
            // Next button's state matches whatever the field already holds.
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
            // setMobile must run before navigateTo because VerificationCodeFragment shows
            // getMobile() when it starts.
            activity.setMobile(mobileET.getText().toString());
            activity.navigateTo(VerificationCodeFragment.class);
        }
    }

    private boolean validateMobile() {
        String mobile = mobileET.getText().toString();
        // Blank is tested after trimming, but the format check and the stored value both use the
        // untrimmed text.
        if (StringUtils.isBlank(mobile.trim())) {
            showTip("请输入手机号", null, null);
            return false;
        } else if (!StringUtils.isMobileNumber(mobile)) {
            showTip("手机格式不正确", null, null);
            return false;
        }
        return true;
    }
}
