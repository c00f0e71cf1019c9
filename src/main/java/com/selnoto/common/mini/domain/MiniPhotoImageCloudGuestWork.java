package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniPhotoImageCloudGuestWork implements Serializable {

    private String imageCloudFileName;
    private int imageWidth;
    private int imageHeight;

    public String getImageCloudFileName() {
        return imageCloudFileName;
    }

    public void setImageCloudFileName(String imageCloudFileName) {
        this.imageCloudFileName = imageCloudFileName;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

}
