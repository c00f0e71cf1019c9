/*
 * Shows a dialog that puts a random ten-digit number in a text view when created. On OK it passes
 * that text to the listener set through the chained setter, then closes. The listener must be set
 * before OK is tapped, because the handler calls it without a check.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

public class ApplyInvitationCodeDialog extends ActivityDialog {
    @BindView(R.id.tv_code)
    TextView tvCode;
    private CodeSubmitListener submitListener;

    public ApplyInvitationCodeDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    public ApplyInvitationCodeDialog setSubmitListener(CodeSubmitListener submitListener) {
        this.submitListener = submitListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invitation_code);
        // Binding must follow setContentView so that tvCode exists. The next line maps
        // Math.random(), which lies in [0,1), to values from 1000000000 up to just under
        // 10000000000. For example, 0.5 gives 5500000000, so the text always has ten digits.
        ButterKnife.bind(this);
        // 随机生成10位数字的邀请码
        tvCode.setText(String.valueOf((long) ((1 + Math.random() * 9) * 1000000000)));
    }

    @OnClick(R.id.btn_ok)
    public void onViewClicked() {
        submitListener.onSubmit(tvCode.getText().toString());
        dismiss();
    }


    public interface CodeSubmitListener {
        public void onSubmit(String inviCode);
    }
}
