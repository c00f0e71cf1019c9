package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniPhotoWeddingPackage implements Serializable {

    private String name;
    private List<MiniPhotoWeddingItemPackage> photoWeddingItemPackageList;
    private int id;
    private int price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MiniPhotoWeddingItemPackage> getPhotoWeddingItemPackageList() {
        return photoWeddingItemPackageList;
    }

    public void setPhotoWeddingItemPackageList(List<MiniPhotoWeddingItemPackage> photoWeddingItemPackageList) {
        this.photoWeddingItemPackageList = photoWeddingItemPackageList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

}
