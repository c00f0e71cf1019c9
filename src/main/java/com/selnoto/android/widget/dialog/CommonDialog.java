/*
 * Shows a two-button confirmation dialog configured through chained setters that only store the
 * title, message, button labels and listeners. onCreate copies the stored values into the views,
 * so values set after the first show do not reach the screen. Either button calls its listener, if
 * one is set, and then always closes the dialog.
 */
package com.selnoto.android.widget.dialog;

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
import com.selnoto.android.common.dialog.ActivityDialog;

public class CommonDialog extends ActivityDialog {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_negative)
    TextView tvNegative;
    @BindView(R.id.btn_positive)
    TextView tvPositive;
    @BindView(R.id.tv_content)
    TextView tvMessage;

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;


    public CommonDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Each setter returns this for chaining and takes effect only if called before the dialog is
     * first shown.
     */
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
        // A null title or message leaves that view empty.
        tvTitle.setText(title);
        tvMessage.setText(message);
        // Labels replace the layout's button text only when non-empty, so an empty or null label
        // keeps the default.
        if (!TextUtils.isEmpty(positiveText)) {
            tvPositive.setText(positiveText);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            tvNegative.setText(negativeText);
        }
    }

    @OnClick({R.id.btn_negative, R.id.btn_positive})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_negative:
                if (negativeListener != null) {
                    // The which argument is the clicked view's resource id, not one of the
                    // DialogInterface button constants.
                    negativeListener.onClick(this, view.getId());
                }
                break;
            case R.id.btn_positive:
                if (positiveListener != null) {
                    positiveListener.onClick(this, view.getId());
                }
                break;
        }
        // Reached for both buttons, so a missing listener still closes the dialog.
        dismiss();
    }
}
