/*
 * Shows a two-button confirmation with a message, configured through chained setters before it is
 * shown. The setters only store text and listeners. onCreate copies the text into the bound views
 * when the dialog is first created, so later setter calls do not change what is on screen. Either
 * button calls its listener, if one was given, and then dismisses.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;

public class TimeDialog extends Dialog {
    @BindView(R.id.btn_negative)
    Button negativeBTN;
    @BindView(R.id.btn_positive)
    Button positiveBTN;
    @BindView(R.id.tv_message)
    TextView messageTV;

    private String negativeText;
    private String positiveText;
    private String message;

    /**
     * Either listener may be left null, because onViewClicked checks before calling it.
     */
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    public TimeDialog(@NonNull Context context) {
        super(context, R.style.NormalFullDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_time);
        ButterKnife.bind(this);

        // A text that was never set stays null, which leaves that view empty.
        messageTV.setText(message);
        negativeBTN.setText(negativeText);
        positiveBTN.setText(positiveText);
    }

    public TimeDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public TimeDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public TimeDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    @OnClick({R.id.btn_negative, R.id.btn_positive})
    public void onViewClicked(View view) {
        // The which argument receives the button's view id rather than a DialogInterface.BUTTON_*
        // constant, and the dialog dismisses whether or not a listener ran.
        switch (view.getId()) {
            case R.id.btn_negative: {
                if (negativeListener != null) {
                    negativeListener.onClick(this, view.getId());
                }

                dismiss();
                break;
            }

            case R.id.btn_positive: {
                if (positiveListener != null) {
                    positiveListener.onClick(this, view.getId());
                }

                dismiss();
                break;
            }
        }
    }
}
