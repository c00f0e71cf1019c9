package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniEventHistory implements Serializable {

    private String event;
    private int productId;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

}
