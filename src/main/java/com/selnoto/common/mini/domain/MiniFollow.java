package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniFollow implements Serializable {

    private int id;
    private int hotelId;
    private Date createTime;
    private MiniHotel hotel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHotelId() {
        return hotelId;
    }

    public void setHotelId(int hotelId) {
        this.hotelId = hotelId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public MiniHotel getHotel() {
        return hotel;
    }

    public void setHotel(MiniHotel hotel) {
        this.hotel = hotel;
    }

}
