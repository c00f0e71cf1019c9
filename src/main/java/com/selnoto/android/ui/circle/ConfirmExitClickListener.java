/*
 * Sends the request to leave a joined circle after the user confirms. It closes the dialog, shows
 * the activity's loading dialog and posts the circle id to the exit URL. ExitCircleCallback reads
 * the reply as a Boolean and updates the joined list.
 */
package com.selnoto.android.ui.circle;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

class ConfirmExitClickListener implements View.OnClickListener {

    final DeleteClickListener deleteListener;
    final AlertDialog dialog;

    ConfirmExitClickListener(DeleteClickListener deleteListener, AlertDialog dialog) {
        this.deleteListener = deleteListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        deleteListener.activity.loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("circleId", deleteListener.circle.getId());
        HttpClient.getInstance().post(ApiUrls.circleMemberExitUrl, null, params, new ExitCircleCallback(this, Boolean.class));

    }
}
