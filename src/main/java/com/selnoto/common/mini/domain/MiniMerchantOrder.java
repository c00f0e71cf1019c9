/*
 * Holds one merchant-side order as a mutable JavaBean: a private field for each attribute, a plain
 * getter and setter for each, and a nested enum for the package kind. No method validates, derives
 * or links values, so every rule about what goes in is left to the callers that fill it. Instances
 * can be serialized under a pinned version id and are marked for Object.clone copies.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * Cloneable only lets Object.clone copy the fields one for one instead of throwing
 * CloneNotSupportedException; such a copy shares the same Date and String references as the
 * original.
 */
public class MiniMerchantOrder implements Serializable,Cloneable {
    /**
     * Pinned so serialized instances keep deserializing after compatible field changes; changing
     * it makes older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -8429022243299821553L;
    /**
     * Primitive fields default to 0 or false when never set, so an unset value cannot be told
     * apart from a real zero or false.
     */
    private int id;
    private String city;
    private String scenicFirstName;
    private String scenicSecondName;
    private String otherScenicName;
    private String consultantName;
    private String maleName;
    private String femaleName;
    private String progress;
    private String status;
    /**
     * Both Date fields are stored as the reference passed to the setter and returned as is by the
     * getter, so mutating that Date elsewhere changes this order too.
     */
    private Date createTime;
    private Date updateTime;
    private boolean demandSurveyFinished;

    private String demandSurveyH5Url;

    private MiniPackageType packageType;
    private int givenFineFixCount;//商家赠送精修片数
    private int negativeCount;//原片张数
    private int photoTeamPrice;//摄影师价格
    private String clothing;

    /**
     * name() and valueOf use the constant names and match them exactly, so renaming activity or
     * selection breaks lookups of the old names; getDesc returns the Chinese label (activity
     * package, free combination) instead.
     */
    public enum MiniPackageType{
        activity("活动套餐"), selection("自由组合");
        private String desc;
        MiniPackageType(String desc){
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getScenicFirstName() {
        return scenicFirstName;
    }

    public void setScenicFirstName(String scenicFirstName) {
        this.scenicFirstName = scenicFirstName;
    }

    public String getScenicSecondName() {
        return scenicSecondName;
    }

    public void setScenicSecondName(String scenicSecondName) {
        this.scenicSecondName = scenicSecondName;
    }

    public String getOtherScenicName() {
        return otherScenicName;
    }

    public void setOtherScenicName(String otherScenicName) {
        this.otherScenicName = otherScenicName;
    }

    public String getConsultantName() {
        return consultantName;
    }

    public void setConsultantName(String consultantName) {
        this.consultantName = consultantName;
    }

    public String getMaleName() {
        return maleName;
    }

    public void setMaleName(String maleName) {
        this.maleName = maleName;
    }

    public String getFemaleName() {
        return femaleName;
    }

    public void setFemaleName(String femaleName) {
        this.femaleName = femaleName;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The boolean property uses the is prefix, which JavaBeans introspection expects for this
     * getter.
     */
    public boolean isDemandSurveyFinished() {
        return demandSurveyFinished;
    }

    public void setDemandSurveyFinished(boolean demandSurveyFinished) {
        this.demandSurveyFinished = demandSurveyFinished;
    }

    public String getDemandSurveyH5Url() {
        return demandSurveyH5Url;
    }

    public void setDemandSurveyH5Url(String demandSurveyH5Url) {
        this.demandSurveyH5Url = demandSurveyH5Url;
    }

    public MiniPackageType getPackageType() {
        return packageType;
    }

    /**
     * Null is accepted here and then returned by getPackageType, so callers must handle an order
     * with no package kind.
     */
    public void setPackageType(MiniPackageType packageType) {
        this.packageType = packageType;
    }

    public int getGivenFineFixCount() {
        return givenFineFixCount;
    }

    public void setGivenFineFixCount(int givenFineFixCount) {
        this.givenFineFixCount = givenFineFixCount;
    }

    public int getNegativeCount() {
        return negativeCount;
    }

    public void setNegativeCount(int negativeCount) {
        this.negativeCount = negativeCount;
    }

    public int getPhotoTeamPrice() {
        return photoTeamPrice;
    }

    public void setPhotoTeamPrice(int photoTeamPrice) {
        this.photoTeamPrice = photoTeamPrice;
    }

    public String getClothing() {
        return clothing;
    }

    public void setClothing(String clothing) {
        this.clothing = clothing;
    }
}
