/*
 * A two-button confirm dialog, set up by chaining setTitle, setPositiveButton and
 * setNegativeButton before it is shown. onCreate copies the stored strings into the views once, so
 * values set after the dialog has been created do not appear. Either button calls its listener, if
 * one is set, and then always dismisses.
 */
package com.selnoto.android.widget.dialog;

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
import com.selnoto.android.common.dialog.ActivityDialog;

public class TimeDialog extends ActivityDialog {

    @BindView(R.id.tv_message)
    TextView messageTV;
    @BindView(R.id.btn_negative)
    Button negativeBTN;
    @BindView(R.id.btn_positive)
    Button positiveBTN;

    /**
     * Shown in the message view rather than as a window title.
     */
    private String title;
    private String positiveText;
    private String negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public TimeDialog(@NonNull Context context) {
        super(context, R.style.NormalFullDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time);
        ButterKnife.bind(this);

        // Any string never set stays null here, and the view then shows no text.
        messageTV.setText(title);
        negativeBTN.setText(negativeText);
        positiveBTN.setText(positiveText);
    }

    public TimeDialog setTitle(String title) {
        this.title = title;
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
        switch (view.getId()) {
            case R.id.btn_negative:
                if (negativeListener != null) {
                    // The listener receives this dialog and the button's view id as its which
                    // argument, not DialogInterface.BUTTON_NEGATIVE or BUTTON_POSITIVE, so code
                    // that checks those constants will not match.
                    negativeListener.onClick(this, view.getId());
                }
                // Dismissal follows the listener call whether or not a listener was set.
                dismiss();
                break;
            case R.id.btn_positive:
                if (positiveListener != null) {
                    positiveListener.onClick(this, view.getId());
                }
                dismiss();
                break;
        }
    }
}
