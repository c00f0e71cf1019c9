package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniHddCoupon implements Serializable {

    public static enum CouponType {
        Voucher, Exchange, StoreGift
    }

    private String name;
    private int discountPrice;
    private String descriptionToCustomer;
    private int id;
    private CouponType couponType;
    private int orderTotalFeeThreshold;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(int discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getDescriptionToCustomer() {
        return descriptionToCustomer;
    }

    public void setDescriptionToCustomer(String descriptionToCustomer) {
        this.descriptionToCustomer = descriptionToCustomer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CouponType getCouponType() {
        return couponType;
    }

    public void setCouponType(CouponType couponType) {
        this.couponType = couponType;
    }

    public int getOrderTotalFeeThreshold() {
        return orderTotalFeeThreshold;
    }

    public void setOrderTotalFeeThreshold(int orderTotalFeeThreshold) {
        this.orderTotalFeeThreshold = orderTotalFeeThreshold;
    }

}
