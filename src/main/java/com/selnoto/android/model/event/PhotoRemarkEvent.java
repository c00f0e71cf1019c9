/*
 * Event carrying one photo image through a public field, set at construction.
 */
package com.selnoto.android.model.event;

import com.selnoto.common.mini.domain.MiniPhotoImage;

public class PhotoRemarkEvent {
    public MiniPhotoImage photoImage;

    public PhotoRemarkEvent(MiniPhotoImage photoImage) {
        this.photoImage = photoImage;
    }
}
