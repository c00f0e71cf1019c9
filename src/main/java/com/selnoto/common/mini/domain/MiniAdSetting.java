package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniAdSetting implements Serializable {

    private String imageUrl;
    private String content;
    private String title;
    private String product;
    private MiniPhotoPackage miniPhotoPackage;
    private MiniPhotoTripShootPackage miniPhotoTripShootPackage;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public MiniPhotoPackage getMiniPhotoPackage() {
        return miniPhotoPackage;
    }

    public void setMiniPhotoPackage(MiniPhotoPackage miniPhotoPackage) {
        this.miniPhotoPackage = miniPhotoPackage;
    }

    public MiniPhotoTripShootPackage getMiniPhotoTripShootPackage() {
        return miniPhotoTripShootPackage;
    }

    public void setMiniPhotoTripShootPackage(MiniPhotoTripShootPackage miniPhotoTripShootPackage) {
        this.miniPhotoTripShootPackage = miniPhotoTripShootPackage;
    }

}
