package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniHddCouponReceival implements Serializable {

    public static enum CouponStatus {
        Used, NotUsed
    }

    private MiniHddCoupon coupon;
    private CouponStatus status;
    private Date validTime;
    private int id;

    public MiniHddCoupon getCoupon() {
        return coupon;
    }

    public void setCoupon(MiniHddCoupon coupon) {
        this.coupon = coupon;
    }

    public CouponStatus getStatus() {
        return status;
    }

    public void setStatus(CouponStatus status) {
        this.status = status;
    }

    public Date getValidTime() {
        return validTime;
    }

    public void setValidTime(Date validTime) {
        this.validTime = validTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
