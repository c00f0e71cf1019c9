/*
 * When the delete dialog's button is tapped, sends an HTTP DELETE for the page at the stored
 * index, using that page's id. DeletePageCallback then reads the same activity and index.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.content.DialogInterface;

import com.selnoto.android.common.http.HttpClient;

class DeletePageClickListener implements DialogInterface.OnClickListener {
    final InvitationOverviewActivity activity;
    final int index;

    DeletePageClickListener(InvitationOverviewActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HttpClient.getInstance().delete(String.format("/wechatInvitationPage/%d", activity.invitation.getPages().get(index).getId()), null, null, new DeletePageCallback(this, Boolean.class));
    }
}
