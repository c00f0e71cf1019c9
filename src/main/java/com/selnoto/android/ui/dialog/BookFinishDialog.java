/*
 * Shows a dialog that closes itself six seconds after it is built, or when its OK label is tapped,
 * and counts the remaining seconds on that label. The caller's dismiss listener runs on either
 * path, and touches outside do not close it.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.prireno.R;

public class BookFinishDialog extends Dialog {
    public BookFinishDialog(Context context, DialogInterface.OnDismissListener onDismissListener) {
        super(context, R.style.CustomDialog);
        setOnDismissListener(onDismissListener);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_book_finish);

        final TextView OK = (TextView) findViewById(R.id.tv_ok);

        final CountDownTimer timer = new CountDownTimer(6 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 5400 ms left shows 5s.
                OK.setText("朕知道了  " + millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                dismiss();
                if (this != null) {
                    this.cancel();
                }
            }
        };
        timer.start();

        OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the finish path directly, which dismisses the dialog and cancels the timer
                // so no further ticks arrive.
                timer.onFinish();
            }
        });
    }
}
