/*
 * Handles the delete request's result: on success it casts the response to Boolean and, when it is
 * true, removes the listener's row from its adapter; otherwise the grid is left unchanged.
 */
package com.selnoto.android.activity.select;

import com.selnoto.android.component.ApiCallback;

class DeletePhotoCallback extends ApiCallback {
    final RemovePhotoListener listener;

    DeletePhotoCallback(RemovePhotoListener removePhotoListener, Class resultClass) {
        super(resultClass);
        this.listener = removePhotoListener;
    }

    @Override
    public void onFailure() {
    }

    public void onDeleteSuccess(Boolean deleted) {
        if (Boolean.TRUE.equals(deleted)) {
            this.listener.adapter.removeItem(this.listener.photoItem);
        }
    }

    @Override
    public void onSuccess(Object result) {
        onDeleteSuccess((Boolean) result);
    }
}
