package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniMerchant implements Serializable {

    private String businessType;
    private String phone;
    private String logoFileUrl;
    private String comName;
    private List<MiniMallService> mallServiceList;
    private int id;
    private List<MiniMallService.ServiceCategory> categories;
    private String address;
    private double latitude;
    private double longitude;
    private int hasCollect;
    private int serviceNumber;
    private int workNumber;
    private int orderNumber;
    private String district;
    private List<MiniStoreGift> storeGiftList;
    private List<MiniMallWork> mallWorkList;
    private String introduction;
    private int collectionNumber;
    private MiniMallService.ServiceCategory category;
    private boolean takenDown;
    private String realContactPhone;

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLogoFileUrl() {
        return logoFileUrl;
    }

    public void setLogoFileUrl(String logoFileUrl) {
        this.logoFileUrl = logoFileUrl;
    }

    public String getComName() {
        return comName;
    }

    public void setComName(String comName) {
        this.comName = comName;
    }

    public List<MiniMallService> getMallServiceList() {
        return mallServiceList;
    }

    public void setMallServiceList(List<MiniMallService> mallServiceList) {
        this.mallServiceList = mallServiceList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<MiniMallService.ServiceCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<MiniMallService.ServiceCategory> categories) {
        this.categories = categories;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getHasCollect() {
        return hasCollect;
    }

    public void setHasCollect(int hasCollect) {
        this.hasCollect = hasCollect;
    }

    public int getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(int serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public int getWorkNumber() {
        return workNumber;
    }

    public void setWorkNumber(int workNumber) {
        this.workNumber = workNumber;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public List<MiniStoreGift> getStoreGiftList() {
        return storeGiftList;
    }

    public void setStoreGiftList(List<MiniStoreGift> storeGiftList) {
        this.storeGiftList = storeGiftList;
    }

    public List<MiniMallWork> getMallWorkList() {
        return mallWorkList;
    }

    public void setMallWorkList(List<MiniMallWork> mallWorkList) {
        this.mallWorkList = mallWorkList;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getCollectionNumber() {
        return collectionNumber;
    }

    public void setCollectionNumber(int collectionNumber) {
        this.collectionNumber = collectionNumber;
    }

    public MiniMallService.ServiceCategory getCategory() {
        return category;
    }

    public void setCategory(MiniMallService.ServiceCategory category) {
        this.category = category;
    }

    public boolean isTakenDown() {
        return takenDown;
    }

    public void setTakenDown(boolean takenDown) {
        this.takenDown = takenDown;
    }

    public String getRealContactPhone() {
        return realContactPhone;
    }

    public void setRealContactPhone(String realContactPhone) {
        this.realContactPhone = realContactPhone;
    }

    public String getName() {
        return comName;
    }

}
