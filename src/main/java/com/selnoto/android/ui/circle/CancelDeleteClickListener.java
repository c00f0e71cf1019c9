/*
 * Dismisses the delete dialog that DeleteClickListener built for a created circle; no request is
 * sent and the lists stay as they are.
 */
package com.selnoto.android.ui.circle;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Closes the delete dialog without doing anything else.
 */
class CancelDeleteClickListener implements View.OnClickListener {

    final DeleteClickListener deleteListener;
    final AlertDialog dialog;

    CancelDeleteClickListener(DeleteClickListener deleteListener, AlertDialog dialog) {
        this.deleteListener = deleteListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
