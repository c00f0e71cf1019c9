/*
 * Handles the delete request's result: on success it casts the response to Boolean and removes the
 * listener's row from its adapter; on failure the grid is left unchanged.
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
        this.listener.adapter.removeItem(this.listener.photoItem);
    }

    @Override
    public void onSuccess(Object obj) {
        onDeleteSuccess((Boolean) obj);
    }
}
