package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniPhotoWeddingItemSize implements Serializable {

    private String size;
    private int id;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
