package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniPhotoWeddingItemPackage implements Serializable {

    public static enum Source {
        Custom, Package
    }

    private MiniPhotoWeddingItem photoWeddingItem;
    private MiniPhotoWeddingItemProduct photoWeddingItemProduct;
    private int price;
    private Source source;
    private int id;
    private List<MiniPhotoImage> photoImages;
    private String name;

    public MiniPhotoWeddingItem getPhotoWeddingItem() {
        return photoWeddingItem;
    }

    public void setPhotoWeddingItem(MiniPhotoWeddingItem photoWeddingItem) {
        this.photoWeddingItem = photoWeddingItem;
    }

    public MiniPhotoWeddingItemProduct getPhotoWeddingItemProduct() {
        return photoWeddingItemProduct;
    }

    public void setPhotoWeddingItemProduct(MiniPhotoWeddingItemProduct photoWeddingItemProduct) {
        this.photoWeddingItemProduct = photoWeddingItemProduct;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<MiniPhotoImage> getPhotoImages() {
        return photoImages;
    }

    public void setPhotoImages(List<MiniPhotoImage> photoImages) {
        this.photoImages = photoImages;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
