package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniPhotoConsultOrder implements Serializable {

    private String mobile;
    private String shootCategory;
    private int interestedWorkId;
    private String entrance;
    private int interestedPackageId;
    private int interestedTripPackageId;
    private String affairCategory;
    private int interestedTeamId;
    private String name;
    private String sourceCategory;
    private String source;
    private int id;
    private Date createTime;
    private MiniPhotoTeam photoTeam;
    private int minPrice;
    private int maxPrice;
    private String photoStyle;
    private String chosenCity;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getShootCategory() {
        return shootCategory;
    }

    public void setShootCategory(String shootCategory) {
        this.shootCategory = shootCategory;
    }

    public int getInterestedWorkId() {
        return interestedWorkId;
    }

    public void setInterestedWorkId(int interestedWorkId) {
        this.interestedWorkId = interestedWorkId;
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public int getInterestedPackageId() {
        return interestedPackageId;
    }

    public void setInterestedPackageId(int interestedPackageId) {
        this.interestedPackageId = interestedPackageId;
    }

    public int getInterestedTripPackageId() {
        return interestedTripPackageId;
    }

    public void setInterestedTripPackageId(int interestedTripPackageId) {
        this.interestedTripPackageId = interestedTripPackageId;
    }

    public String getAffairCategory() {
        return affairCategory;
    }

    public void setAffairCategory(String affairCategory) {
        this.affairCategory = affairCategory;
    }

    public int getInterestedTeamId() {
        return interestedTeamId;
    }

    public void setInterestedTeamId(int interestedTeamId) {
        this.interestedTeamId = interestedTeamId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSourceCategory() {
        return sourceCategory;
    }

    public void setSourceCategory(String sourceCategory) {
        this.sourceCategory = sourceCategory;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public MiniPhotoTeam getPhotoTeam() {
        return photoTeam;
    }

    public void setPhotoTeam(MiniPhotoTeam photoTeam) {
        this.photoTeam = photoTeam;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getPhotoStyle() {
        return photoStyle;
    }

    public void setPhotoStyle(String photoStyle) {
        this.photoStyle = photoStyle;
    }

    public String getChosenCity() {
        return chosenCity;
    }

    public void setChosenCity(String chosenCity) {
        this.chosenCity = chosenCity;
    }

}
