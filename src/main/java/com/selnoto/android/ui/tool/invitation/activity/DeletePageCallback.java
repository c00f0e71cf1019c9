/*
 * Handles the server's reply to a page-delete request. A true reply removes the page at the
 * listener's index from the image list and from the invitation's pages, saves the invitation and
 * animates the removal. A false reply goes to onFailure.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import com.selnoto.android.util.InvitationHelper;
import com.selnoto.android.common.http.JsonCallback;

class DeletePageCallback extends JsonCallback<Boolean> {
    final DeletePageClickListener listener;

    DeletePageCallback(DeletePageClickListener listener, Class<Boolean> booleanClass) {
        super(booleanClass);
        this.listener = listener;
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        handleResult(aBoolean);
    }

    @Override
    public void onFailure(okhttp3.Call call, Exception e) {

    }

    public void handleResult(Boolean b) {
        if (b) {
            // Both lists lose the same index so that they stay parallel for the adapter.
            listener.activity.pageImages.remove(listener.index);
            listener.activity.invitation.getPages().remove(listener.index);
            InvitationHelper.saveInvitation(listener.activity.invitation);
            listener.activity.mRvModule.getAdapter().notifyItemRemoved(listener.index);
        } else {
            onFailure(null, null);
        }
    }
}
