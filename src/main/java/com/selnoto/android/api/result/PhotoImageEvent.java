/*
 * Holds one MiniPhotoImage in a public field set by the constructor.
 */
package com.selnoto.android.api.result;

import com.selnoto.common.mini.domain.MiniPhotoImage;

public class PhotoImageEvent {

    public MiniPhotoImage photoImage;

    public PhotoImageEvent(MiniPhotoImage photoImage){
        this.photoImage = photoImage;
    }
}
