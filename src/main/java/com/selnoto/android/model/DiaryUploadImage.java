/*
 * Links an image's display URI to its MiniCloudImage and records whether the photo came from the
 * camera. It implements Serializable, and two entries count as equal when their display URIs
 * match.
 */
package com.selnoto.android.model;

import com.selnoto.common.mini.domain.MiniCloudImage;

import java.io.Serializable;

public class DiaryUploadImage implements Serializable {

    private String displayUri;
    private MiniCloudImage cloudImage;
    private boolean isCamera;//标记拍照照片

    public DiaryUploadImage() {
        super();
    }

    /**
     * This form leaves isCamera false; use the three-argument constructor for camera photos.
     */
    public DiaryUploadImage(String displayUri, MiniCloudImage cloudImage) {
        super();
        this.displayUri = displayUri;
        this.cloudImage = cloudImage;
    }

    public DiaryUploadImage(String displayUri, MiniCloudImage cloudImage, boolean isCamera) {
        super();
        this.displayUri = displayUri;
        this.cloudImage = cloudImage;
        this.isCamera = isCamera;
    }

    public String getDisplayUri() {
        return displayUri;
    }

    public void setDisplayUri(String displayUri) {
        this.displayUri = displayUri;
    }

    public MiniCloudImage getCloudImage() {
        return cloudImage;
    }

    public void setCloudImage(MiniCloudImage cloudImage) {
        this.cloudImage = cloudImage;
    }

    public boolean isCamera() {
        return isCamera;
    }

    /**
     * Equality uses only the display URI, so two entries with the same URI match even when their
     * cloud images differ; the receiver's displayUri must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DiaryUploadImage) {
            return getDisplayUri().equals(((DiaryUploadImage) o).getDisplayUri());
        } else {
            return super.equals(o);
        }
    }
}
