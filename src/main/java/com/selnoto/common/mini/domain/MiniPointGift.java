/*
 * Carries one gift that can be bought with points. It holds a product name, a price and a point
 * cost, a cover image file name, several descriptive text fields, the current user's exchange
 * count, a type string and an optional coupon object. It is a plain serializable bean whose
 * getters and setters store and return values unchanged, with no checks.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;

/**
 * 积分换礼
 */
public class MiniPointGift implements Serializable{

    private int id;

    private String productName;

    /**
     * price and point are independent ints; no rule here ties one to the other, and either may be
     * zero or negative.
     */
    private int price;

    /**
     * The point cost is only stored; nothing in this class compares it with a user's balance.
     */
    private int point;

    private String coverImgFileName;

    /**
     * 描述
     */
    private String description;

    /**
     * 适用范围
     */
    private String usableScope;

    /**
     * 有效期
     */
    private String usableTime;

    /**
     * 使用说明
     */
    private String usage;

    /**
     * 注意事项
     */
    private String notice;

    /**
     * 当前用户已兑换次数
     */
    private int myExchangeCount;

    /**
     * 礼品类型
     */
    private String productType;

    /**
     * 优惠券
     */
    private MiniHddCouponReceival hddCouponReceival;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getCoverImgFileName() {
        return coverImgFileName;
    }

    public void setCoverImgFileName(String coverImgFileName) {
        this.coverImgFileName = coverImgFileName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUsableScope() {
        return usableScope;
    }

    public void setUsableScope(String usableScope) {
        this.usableScope = usableScope;
    }

    public String getUsableTime() {
        return usableTime;
    }

    public void setUsableTime(String usableTime) {
        this.usableTime = usableTime;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * Holds whatever value was set; the class does not increment it when an exchange happens.
     */
    public int getMyExchangeCount() {
        return myExchangeCount;
    }

    public void setMyExchangeCount(int myExchangeCount) {
        this.myExchangeCount = myExchangeCount;
    }

    /**
     * A free-form string rather than an enum, so any text is accepted.
     */
    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    /**
     * Returns null unless a coupon object was set; the getter does not create one.
     */
    public MiniHddCouponReceival getHddCouponReceival() {
        return hddCouponReceival;
    }

    public void setHddCouponReceival(MiniHddCouponReceival hddCouponReceival) {
        this.hddCouponReceival = hddCouponReceival;
    }
}
