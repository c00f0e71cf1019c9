/*
 * Click handler for a photo's remove button. It asks the server to delete the photo from its
 * package, sending the photo id, the package id and the album flag, and leaves the grid row in
 * place until the request succeeds.
 */
package com.selnoto.android.activity.select;

import android.view.View;

import com.selnoto.android.util.ApiClient;

import java.util.HashMap;
import java.util.Map;

class RemovePhotoListener implements View.OnClickListener {
    final MatchPhotoOverviewActivity.MatchedPhotoAdapter adapter;
    final MatchPhotoOverviewActivity.PhotoItem photoItem;

    RemovePhotoListener(MatchPhotoOverviewActivity.MatchedPhotoAdapter photoAdapter, MatchPhotoOverviewActivity.PhotoItem photoItem) {
        this.adapter = photoAdapter;
        this.photoItem = photoItem;
    }

    @Override
    public void onClick(View v) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("photoImageId", photoItem.photo.getId());
        map.put("weddingItemPackageId", adapter.weddingItemPackage.getId());
        map.put("albumImage", photoItem.photo.isAlbumImage());
        // DeletePhotoCallback expects a Boolean response and, on success, calls back into this
        // listener's adapter and row.
        ApiClient.request("/photoImageWeddingItemPackage/delete", null, map, new DeletePhotoCallback(this, Boolean.class));
    }
}
