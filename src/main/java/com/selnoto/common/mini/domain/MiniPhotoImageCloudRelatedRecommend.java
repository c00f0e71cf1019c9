package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniPhotoImageCloudRelatedRecommend implements Serializable {

    public static enum Type {
        specialAlbum, scenic, guestWorks
    }

    private String imageUrl;
    private String name;
    private Type type;
    private int id;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
