/*
 * Sends the delete request once the user confirms with a verification code. It closes the confirm
 * dialog, shows the activity's loading dialog and posts the user's mobile number with the typed
 * code to the delete URL built from the circle id. DeleteCircleCallback then updates the list and
 * hides the loading dialog.
 */
package com.selnoto.android.ui.circle;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;

import java.util.HashMap;

class ConfirmDeleteClickListener implements View.OnClickListener {

    /**
     * Gives access to the activity and to the circle being deleted.
     */
    final DeleteClickListener deleteListener;
    final AlertDialog dialog;
    final EditText codeInput;

    ConfirmDeleteClickListener(DeleteClickListener deleteListener, AlertDialog dialog, EditText codeInput) {
        this.deleteListener = deleteListener;
        this.dialog = dialog;
        this.codeInput = codeInput;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        deleteListener.activity.loadingDialog.show();
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", DalneLixApplicationLike.user.getMobile());
        map.put("verificationCode", codeInput.getText().toString());
        HttpClient.getInstance().post(String.format(ApiUrls.circleDeleteUrl, deleteListener.circle.getId()), null, map, new DeleteCircleCallback(this));

        this.dialog.dismiss();
    }
}
