/*
 * Shows a confirmation dialog that an outside touch cannot close and whose button counts down the
 * seconds left. It dismisses itself after six seconds or as soon as the button is tapped, and the
 * caller's dismiss listener runs in both cases.
 */
package com.selnoto.android.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

public class BookFinishDialog extends ActivityDialog {

    public BookFinishDialog(Activity context, DialogInterface.OnDismissListener listener) {
        super(context, R.style.CustomDialog);
        setOnDismissListener(listener);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_book_finish);
        final TextView okView = (TextView) findViewById(R.id.tv_ok);
        // Ticks every 1000 ms over 6000 ms. Integer division turns the remaining milliseconds into
        // whole seconds, so 4999 ms shows as 4s.
        final CountDownTimer timer = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                okView.setText("朕知道了  " + millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                BookFinishDialog.this.dismiss();
                if (this != null) {
                    this.cancel();
                }
            }
        };
        timer.start();
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling onFinish directly reuses the timer's own dismiss-and-cancel path, so the
                // countdown stops and no later tick rewrites the label.
                timer.onFinish();
            }
        });
    }
}
