/*
 * Dismisses the exit dialog that DeleteClickListener built for a joined circle; no request is sent
 * and the lists stay as they are.
 */
package com.selnoto.android.ui.circle;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Closes the exit dialog without doing anything else.
 */
class CancelExitClickListener implements View.OnClickListener {

    final DeleteClickListener deleteListener;
    final AlertDialog dialog;

    CancelExitClickListener(DeleteClickListener deleteListener, AlertDialog dialog) {
        this.deleteListener = deleteListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
