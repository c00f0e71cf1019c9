/*
 * Shows a completion dialog with two choices, going back or opening the guest view. Each choice is
 * reported to the listener passed to the constructor before the dialog closes. It extends the
 * framework Dialog directly.
 */
package com.selnoto.android.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;

public class ExportGuestCompleteDialog extends Dialog {


    private ExportGuestListener listener;

    /**
     * The listener must be non-null, since both tap paths call it without a check.
     */
    public ExportGuestCompleteDialog(@NonNull Context context, ExportGuestListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_export_guest_complete);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_back, R.id.tv_goto_guest})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                listener.onBackClicked();
                break;
            case R.id.tv_goto_guest:
                listener.onGotoGuestClicked();
                break;
        }
        // Runs after either callback, so both choices close the dialog.
        dismiss();
    }

    public interface ExportGuestListener {
        public void onBackClicked();

        public void onGotoGuestClicked();
    }
}
