/*
 * Describes a city's service coverage, with one Business level for each line of trade and flags
 * for coverage that is coming soon or in demand. Identity depends on the city name alone: equals
 * and hashCode both read only city, so two instances with different departments or flags but the
 * same city compare equal. This lets the class act as a key in sets and maps, as long as city does
 * not change once an instance is stored there.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniCity implements Serializable {

    /**
     * Each of the three business fields takes one of these levels, or null when it is unset.
     */
    public static enum Business {
        direct, // 直营，有自己的员工驻扎
        semiDirect, // 半直营
        neighbour, // 周边
        peripheral, // 外围
        online // 线上
    }

    private String city;
    private String department;
    private String subDomain;

    private Business photoBusiness; // 影楼的经营
    private Business hotelBusiness; // 酒店的经营
    private Business merchantBusiness; // 其他商家的经营

    /**
     * toBeOpened is a separate flag from the three per-line flags below, and no code here derives
     * one from the others.
     */
    private boolean toBeOpened; // 是否即将开通
    private boolean photoToBeOpened; // 影楼是否即将开通
    private boolean hotelToBeOpened; // 酒店是否即将开通
    private boolean merchantToBeOpened; // 其他商家是否即将开通
    private boolean hot; // 是否热门

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public Business getPhotoBusiness() {
        return photoBusiness;
    }

    public void setPhotoBusiness(Business photoBusiness) {
        this.photoBusiness = photoBusiness;
    }

    public Business getHotelBusiness() {
        return hotelBusiness;
    }

    public void setHotelBusiness(Business hotelBusiness) {
        this.hotelBusiness = hotelBusiness;
    }

    public Business getMerchantBusiness() {
        return merchantBusiness;
    }

    public void setMerchantBusiness(Business merchantBusiness) {
        this.merchantBusiness = merchantBusiness;
    }

    public boolean isToBeOpened() {
        return toBeOpened;
    }

    public void setToBeOpened(boolean toBeOpened) {
        this.toBeOpened = toBeOpened;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public boolean isPhotoToBeOpened() {
        return photoToBeOpened;
    }

    public void setPhotoToBeOpened(boolean photoToBeOpened) {
        this.photoToBeOpened = photoToBeOpened;
    }

    public boolean isHotelToBeOpened() {
        return hotelToBeOpened;
    }

    public void setHotelToBeOpened(boolean hotelToBeOpened) {
        this.hotelToBeOpened = hotelToBeOpened;
    }

    public boolean isMerchantToBeOpened() {
        return merchantToBeOpened;
    }

    public void setMerchantToBeOpened(boolean merchantToBeOpened) {
        this.merchantToBeOpened = merchantToBeOpened;
    }

    /**
     * The instanceof check also matches subclasses. A null city equals only another null city. For
     * example, two instances with city "A" are equal even if their departments differ.
     */
    @java.lang.Override
    public boolean equals(Object obj) {
        if (obj instanceof MiniCity) {
            return city == null ? ((MiniCity) obj).city == null : city.equals(((MiniCity) obj).city);
        }
        // For null or a non-MiniCity argument this falls back to Object.equals, which compares
        // identity and so returns false.
        return super.equals(obj);
    }

    /**
     * The hash uses the same single field that equals uses, so equal cities give equal hashes, and
     * a null city hashes to 0. Changing city after an instance is put into a HashSet leaves it in
     * the wrong bucket.
     */
    @java.lang.Override
    public int hashCode() {
        return city == null ? 0 : city.hashCode();
    }

}
