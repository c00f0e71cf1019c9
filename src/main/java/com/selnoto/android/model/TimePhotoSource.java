/*
 * Photo sources (camera, album and cloud), each bound to the layout resource used to show that
 * choice.
 */
package com.selnoto.android.model;

import android.support.annotation.LayoutRes;

import com.prireno.R;

public enum TimePhotoSource {

    Camera(R.layout.item_photo_source_camera),
    PhotoAlbum(R.layout.item_photo_source_album),
    Cloud(R.layout.item_photo_source_cloud);

    /**
     * Set once per constant at construction and never changed; the annotation marks it as a layout
     * resource id.
     */
    @LayoutRes
    private int layoutResId;

    TimePhotoSource(@LayoutRes int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

}
