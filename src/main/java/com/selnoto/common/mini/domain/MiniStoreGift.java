package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniStoreGift implements Serializable {

    private String storeGift;

    public String getStoreGift() {
        return storeGift;
    }

    public void setStoreGift(String storeGift) {
        this.storeGift = storeGift;
    }

}
