package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniPhotoSpecialOffer implements Serializable {

    private int price;
    private String description;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
