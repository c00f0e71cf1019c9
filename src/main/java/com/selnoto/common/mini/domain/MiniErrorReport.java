package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniErrorReport implements Serializable {

    private int hotelId;
    private String content;
    private int cid;

    public int getHotelId() {
        return hotelId;
    }

    public void setHotelId(int hotelId) {
        this.hotelId = hotelId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

}
