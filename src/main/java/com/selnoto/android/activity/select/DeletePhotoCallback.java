/*
 * Handles the delete request's result: on success it casts the response to Boolean and, when it is
 * true, removes the listener's row from its adapter; otherwise the grid is left unchanged.
 */
package com.selnoto.android.activity.select;

import com.selnoto.android.component.ApiCallback;

class DeletePhotoCallback extends ApiCallback {
    final RemovePhotoListener listener;

    DeletePhotoCallback(RemovePhotoListener removePhotoListener, Class cls) {
        super(cls);
        this.listener = removePhotoListener;
    }

    @Override
    public void onFailure() {
    }

    public void onDeleteSuccess(Boolean ret) {
        if (Boolean.TRUE.equals(ret)) {
            this.listener.adapter.removeItem(this.listener.photoItem);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        onDeleteSuccess((Boolean) obj);
    }
}
