/*
 * Holds one service range of a photo team. It records the range type, regular and business traffic
 * fees, which traffic options are supported, a default traffic way with its own name and
 * description, and a recommended flag. Apart from getRangeTypeName, which turns the range type
 * into a display label, every member is a plain getter or setter.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;

/**
 * 摄影团队服务范围（组）
 *
 */
public class MiniPhotoRange implements Serializable {

    /**
     * Pinning serialVersionUID lets serialized ranges still be read after compatible changes to
     * the class; changing the value stops older serialized data from being read.
     */
    private static final long serialVersionUID = -9222525458462336231L;

    /**
     * id
     */
    private int id;
    /**
     * 交通费
     */
    private int trafficFee;
    /**
     * 商务交通费
     */
    private int businessTrafficFee;
    /**
     * 服务范围
     */
    private PhotoRangeType rangeType;

    /**
     * 是否支持商务交通
     */
    private boolean supportBusinessTraffic;

    /**
     * 是否支持自理交通
     */
    private boolean supportSelfTraffic;

    /**
     * 默认交通方式
     */
    private MiniTrafficWayEnum defaultTrafficWay;

    /**
     * 默认交通方式名称
     */
    private String defaultTrafficWayName;

    /**
     * 默认交通方式描述
     */
    private String defaultTrafficWayDesc;
    /**
     * 推荐区域
     */
    private boolean recommended;

    /**
     * getRangeTypeName matches on these constant names. A constant added here without a matching
     * case gets the empty string as its label.
     */
    public enum PhotoRangeType {
        downtown, suburb, surrounding, longDistance
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * trafficFee and businessTrafficFee are independent ints, and supportBusinessTraffic is not
     * consulted when either one is read or set.
     */
    public int getTrafficFee() {
        return trafficFee;
    }

    public void setTrafficFee(int trafficFee) {
        this.trafficFee = trafficFee;
    }

    public int getBusinessTrafficFee() {
        return businessTrafficFee;
    }

    public void setBusinessTrafficFee(int businessTrafficFee) {
        this.businessTrafficFee = businessTrafficFee;
    }

    public PhotoRangeType getRangeType() {
        return rangeType;
    }

    public void setRangeType(PhotoRangeType rangeType) {
        this.rangeType = rangeType;
    }

    public String getRangeTypeName() {
        // rangeType must be set first, because switching on a null enum throws
        // NullPointerException. Each case returns its label at once; for example, suburb gives
        // "市郊".
        switch (rangeType) {
            case downtown:
                return "市区";
            case suburb:
                return "市郊";
            case surrounding:
                return "周边城市";
            case longDistance:
                return "旅拍城市";
        }
        // Reached only for a constant with no case above. With the four current constants, every
        // call returns inside the switch.
        return "";
    }

    public boolean isSupportBusinessTraffic() {
        return supportBusinessTraffic;
    }

    public void setSupportBusinessTraffic(boolean supportBusinessTraffic) {
        this.supportBusinessTraffic = supportBusinessTraffic;
    }

    public boolean isSupportSelfTraffic() {
        return supportSelfTraffic;
    }

    public void setSupportSelfTraffic(boolean supportSelfTraffic) {
        this.supportSelfTraffic = supportSelfTraffic;
    }

    public MiniTrafficWayEnum getDefaultTrafficWay() {
        return defaultTrafficWay;
    }

    public void setDefaultTrafficWay(MiniTrafficWayEnum defaultTrafficWay) {
        this.defaultTrafficWay = defaultTrafficWay;
    }

    /**
     * defaultTrafficWayName and defaultTrafficWayDesc are stored strings, not derived from
     * defaultTrafficWay, so setting the enum leaves them unchanged.
     */
    public String getDefaultTrafficWayName() {
        return defaultTrafficWayName;
    }

    public void setDefaultTrafficWayName(String defaultTrafficWayName) {
        this.defaultTrafficWayName = defaultTrafficWayName;
    }

    public String getDefaultTrafficWayDesc() {
        return defaultTrafficWayDesc;
    }

    public void setDefaultTrafficWayDesc(String defaultTrafficWayDesc) {
        this.defaultTrafficWayDesc = defaultTrafficWayDesc;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }
}
