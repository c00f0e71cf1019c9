/*
 * Carries id arrays for removing follows, with one array per kind of followed item, as its own
 * comments list. The class only holds the arrays and does no removal or checking. Any array left
 * unset stays null, so code reading it must tell null apart from an empty array.
 */
package com.selnoto.common.mini.domain;

public class MiniFollowDeleteForm {

    /**
     * Each setter keeps the caller's array itself, not a copy, so writing to that array later
     * changes what the getter returns. Duplicate or non-positive ids pass through unchecked.
     */
    private int[] merchantIds;// 其他商家
    private int[] serviceIds;// 服务（其实是其他商家的服务）
    private int[] workIds;// 作品
    private int[] photoTeamIds;// 摄影团队
    private int[] photoWorksIds;// 摄影作品
    private int[] hotelIds;// 酒店

    public int[] getMerchantIds() {
        return merchantIds;
    }

    public void setMerchantIds(int[] merchantIds) {
        this.merchantIds = merchantIds;
    }

    public int[] getServiceIds() {
        return serviceIds;
    }

    public void setServiceIds(int[] serviceIds) {
        this.serviceIds = serviceIds;
    }

    public int[] getWorkIds() {
        return workIds;
    }

    public void setWorkIds(int[] workIds) {
        this.workIds = workIds;
    }

    public int[] getPhotoTeamIds() {
        return photoTeamIds;
    }

    public void setPhotoTeamIds(int[] photoTeamIds) {
        this.photoTeamIds = photoTeamIds;
    }

    public int[] getPhotoWorksIds() {
        return photoWorksIds;
    }

    public void setPhotoWorksIds(int[] photoWorksIds) {
        this.photoWorksIds = photoWorksIds;
    }

    public int[] getHotelIds() {
        return hotelIds;
    }

    public void setHotelIds(int[] hotelIds) {
        this.hotelIds = hotelIds;
    }

}
