package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniToolCashGiftAccount implements Serializable {

    private int totalAmount;

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

}
