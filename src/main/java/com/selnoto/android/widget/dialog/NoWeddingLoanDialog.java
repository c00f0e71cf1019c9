/*
 * Dialog showing a fixed notice from its layout; its OK button only closes it.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

public class NoWeddingLoanDialog extends ActivityDialog{


    public NoWeddingLoanDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_wedding_loan);
        ButterKnife.bind(this);
    }

    /**
     * Bound through ButterKnife.bind in onCreate, so it works only after the content view is set.
     */
    @OnClick(R.id.btn_ok)
    public void onViewClicked() {
        dismiss();
    }

}
