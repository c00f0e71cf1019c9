/*
 * Generic two-button message dialog configured through chained setters for the title, the message
 * and each button's text and listener. The setters only store values. onCreate, which runs on the
 * first show, copies them into the bound views, so setters called after that do not change what is
 * shown. Either button runs its listener if one was given and then always closes the dialog.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;

/**
 * 普通的点击弹框
 */
public class CommonDialog extends Dialog {
    @BindView(R.id.tv_title)
    TextView mTvtitle;
    @BindView(R.id.tv_content)
    TextView mTvMessgae;
    @BindView(R.id.btn_negative)
    TextView mBtnNegative;
    @BindView(R.id.btn_positive)
    TextView mBtnPositive;

    private String title;
    private String message;
    private String positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    public CommonDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        this.positiveText = text;
        return this;
    }

    public CommonDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        this.negativeText = text;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invitation_common);
        ButterKnife.bind(this);
        mTvtitle.setText(title);
        mTvMessgae.setText(message);
        // Null or empty button text leaves the layout's own label in place. Title and message are
        // set unconditionally, so a missing one shows as empty text.
        if (!TextUtils.isEmpty(positiveText)) {
            mBtnPositive.setText(positiveText);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            mBtnNegative.setText(negativeText);
        }

    }

    @OnClick({R.id.btn_negative, R.id.btn_positive})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_negative:
                if (negativeListener != null) {
                    // The second argument is the clicked view's id, not one of the DialogInterface
                    // button constants.
                    negativeListener.onClick(CommonDialog.this, view.getId());
                }
                break;
            case R.id.btn_positive:
                if (positiveListener != null) {
                    positiveListener.onClick(CommonDialog.this, view.getId());
                }
                break;
        }
        // Runs after either listener, even when none was set, so every button click closes the
        // dialog.
        CommonDialog.this.dismiss();
    }
}
