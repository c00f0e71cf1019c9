/*
 * Lists ways of getting around, each carrying a short display label and a service description
 * string returned by its getters.
 */
package com.selnoto.common.mini.domain;

public enum MiniTrafficWayEnum {

    newSpecial("专车", "一对一专属座驾"),
    /**
     * special and business carry identical description text, so the description alone cannot tell
     * them apart.
     */
    special("包车", "2-3对新人拼车，商务车让舒适与优惠兼得"),
    business("拼车", "2-3对新人拼车，商务车让舒适与优惠兼得"),
    selfDriving("自驾", "大空间车型自由自驾，无需交通费"),
    taxi("企业叫车", "");


    private String trafficWay;
    private String srvDesc;

    MiniTrafficWayEnum(String trafficWay, String srvDesc) {
        this.trafficWay = trafficWay;
        this.srvDesc = srvDesc;
    }

    public String getTrafficWay() {
        return trafficWay;
    }

    public String getSrvDesc() {
        return srvDesc;
    }
}
