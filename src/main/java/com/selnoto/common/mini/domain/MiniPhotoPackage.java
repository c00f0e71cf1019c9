/*
 * Describes a fine-fix photo package through plain properties. These cover naming and pricing,
 * image group ids beside loaded image lists, photo and order counts, a deadline, and related
 * scenic, wedding package and team objects. A long run of free-text service descriptions is
 * grouped by prefix: model, shoot, live, spot, item and other. Each field is read and written
 * through its own getter and setter, with no validation or derived values. The four @Deprecated
 * fields (team, scenic, weddingItem and trafficWay) sit beside photoTeams, photoScenic and
 * photoWeddingPackage, and the class never copies values between them.
 */
package com.selnoto.common.mini.domain;

import com.selnoto.common.mini.enumconst.PhotographerLevelEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 精修套系（方案）
 *
 */
public class MiniPhotoPackage implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization from rejecting streams written before
     * compatible changes such as added fields. Changing this value makes previously serialized
     * packages fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -4251279444166578570L;

    /**
     * id
     */
    private int id;
    /**
     * name
     */
    private String name;
    /**
     * 描述
     */
    private String remark;
    /**
     * 套系卖点
     */
    private String highlight;
    /**
     * 套系类型
     */
    private String packageType;
    /**
     * 套系链接
     */
    private String url;
    /**
     * 价格
     */
    private int price;
    /**
     * 工作室价格
     */
    private int studioPrice;
    /**
     * 城市
     */
    private String city;
    /**
     * 图片
     */
    private String coverImageFileName;
    /**
     * 图片
     */
    private String displayImageFileName;
    /**
     * 图片组id
     */
    private int imageGroupId;
    /**
     * 取景地图片组
     */
    private int scenicImageGroupId;
    /**
     * 摄影师等级
     */
    private PhotographerLevelEnum photographerLevel;
    /**
     * 照片数量
     */
    private int count;
    /**
     * 下单数量
     */
    private int orderCount;
    /**
     * 交片期限
     */
    private Date deadline;
    /**
     * 服装
     */
    private String clothing;
    /**
     * 精修片张数
     */
    private int fineFixCount;
    /**
     * 底片张数
     */
    private int negativeCount;
    /**
     * 取景地
     */
    private MiniPhotoScenic photoScenic;
    /**
     * 微婚纱套系
     */
    private MiniPhotoWeddingPackage photoWeddingPackage;
    /**
     * 摄影团队
     */
    private List<MiniPhotoTeam> photoTeams;
    /**
     * 精修图片
     */
    private List<MiniImage> images;
    /**
     * 取景地图片
     */
    private List<MiniImage> scenicImages;
    /**
     * 模特参考-服装搭配
     */
    private String modelClothing;
    /**
     * 模特参考-妆造
     */
    private String modelMakeup;
    /**
     * 模特参考-服装选择
     */
    private String modelChooseDress;
    /**
     * 拍摄样式-摄影团队
     */
    private String shootTeam;
    /**
     * 拍摄样式-底片
     */
    private String shootNegative;
    /**
     * 拍摄样式-精修
     */
    private String shootFineFix;
    /**
     * 拍摄样式-选片
     */
    private String shootChoosePhoto;
    /**
     * 跟随服务-住宿
     */
    private String liveAccommodation;
    /**
     * 跟随服务-交通
     */
    private String liveTraffic;
    /**
     * 跟随服务-用餐
     */
    private String liveLunch;
    /**
     * 景点定妆-指定取景地
     */
    private String spotShootScenic;
    /**
     * 景点定妆-造型场景数量
     */
    private String spotSceneCount;
    /**
     * 景点定妆-风格推荐
     */
    private String spotStyle;
    /**
     * 赠品-相册
     */
    private String itemAlbum;
    /**
     * 赠品-相框
     */
    private String itemPhotoFrame;
    /**
     * 赠品-其它
     */
    private String itemOther;
    /**
     * 其它服务说明
     */
    private String otherServiceNotes;
    /**
     * 其它补充说明
     */
    private String otherSupplementaryNotes;

    /**
     * 摄影团队
     */
    @Deprecated
    private MiniPhotoTeam team;

    /**
     * 取景地
     */
    @Deprecated
    private String scenic;
    /**
     * 微婚纱合作商家套系
     */
    @Deprecated
    private String weddingItem;

    /**
     * trafficWay is a MiniTrafficWayEnum value that stays null until set and is not linked to any
     * other field here.
     */
    @Deprecated
    private MiniTrafficWayEnum trafficWay;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    /**
     * url is stored exactly as given; nothing here checks its format or builds it from id.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * price and studioPrice are plain ints with no link between them. The class never compares
     * them or computes one from the other.
     */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getStudioPrice() {
        return studioPrice;
    }

    public void setStudioPrice(int studioPrice) {
        this.studioPrice = studioPrice;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * coverImageFileName and displayImageFileName are separate file names, and each setter changes
     * only its own field.
     */
    public String getCoverImageFileName() {
        return coverImageFileName;
    }

    public void setCoverImageFileName(String coverImageFileName) {
        this.coverImageFileName = coverImageFileName;
    }

    public String getDisplayImageFileName() {
        return displayImageFileName;
    }

    public void setDisplayImageFileName(String displayImageFileName) {
        this.displayImageFileName = displayImageFileName;
    }

    /**
     * imageGroupId and scenicImageGroupId are stored ids only. Setting them does not load or
     * change the images or scenicImages lists, which callers fill separately.
     */
    public int getImageGroupId() {
        return imageGroupId;
    }

    public void setImageGroupId(int imageGroupId) {
        this.imageGroupId = imageGroupId;
    }

    public int getScenicImageGroupId() {
        return scenicImageGroupId;
    }

    public void setScenicImageGroupId(int scenicImageGroupId) {
        this.scenicImageGroupId = scenicImageGroupId;
    }

    /**
     * photographerLevel is null until set, because it is an enum reference with no default.
     */
    public PhotographerLevelEnum getPhotographerLevel() {
        return photographerLevel;
    }

    public void setPhotographerLevel(PhotographerLevelEnum photographerLevel) {
        this.photographerLevel = photographerLevel;
    }

    /**
     * count, fineFixCount and negativeCount are independent ints, and nothing here checks how they
     * relate to one another.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * orderCount is whatever the setter last stored; no method here increments it.
     */
    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    /**
     * Returns the stored Date object itself, not a copy. A caller that mutates it, for example
     * with setTime, also changes this package's deadline.
     */
    public Date getDeadline() {
        return deadline;
    }

    /**
     * The setter keeps the caller's Date reference, so later changes the caller makes to that
     * object show through getDeadline.
     */
    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }

    /**
     * clothing is a single free-text String, separate from modelClothing and modelChooseDress,
     * which are written only by their own setters.
     */
    public String getClothing() {
        return clothing;
    }

    public void setClothing(String clothing) {
        this.clothing = clothing;
    }

    public int getFineFixCount() {
        return fineFixCount;
    }

    public void setFineFixCount(int fineFixCount) {
        this.fineFixCount = fineFixCount;
    }

    public int getNegativeCount() {
        return negativeCount;
    }

    public void setNegativeCount(int negativeCount) {
        this.negativeCount = negativeCount;
    }

    /**
     * photoScenic is an object reference kept apart from the deprecated scenic string, and setting
     * either one leaves the other untouched.
     */
    public MiniPhotoScenic getPhotoScenic() {
        return photoScenic;
    }

    public void setPhotoScenic(MiniPhotoScenic photoScenic) {
        this.photoScenic = photoScenic;
    }

    /**
     * Null until set; no method here derives it from the deprecated weddingItem string.
     */
    public MiniPhotoWeddingPackage getPhotoWeddingPackage() {
        return photoWeddingPackage;
    }

    public void setPhotoWeddingPackage(MiniPhotoWeddingPackage photoWeddingPackage) {
        this.photoWeddingPackage = photoWeddingPackage;
    }

    /**
     * Returns the list reference as stored, or null until set. Adding to or removing from the
     * returned list changes this package's teams.
     */
    public List<MiniPhotoTeam> getPhotoTeams() {
        return photoTeams;
    }

    public void setPhotoTeams(List<MiniPhotoTeam> photoTeams) {
        this.photoTeams = photoTeams;
    }

    public List<MiniImage> getImages() {
        return images;
    }

    /**
     * images and scenicImages are two separate MiniImage lists. The setter keeps the given list
     * itself, so the caller and this package share it.
     */
    public void setImages(List<MiniImage> images) {
        this.images = images;
    }

    public List<MiniImage> getScenicImages() {
        return scenicImages;
    }

    public void setScenicImages(List<MiniImage> scenicImages) {
        this.scenicImages = scenicImages;
    }

    /**
     * The model, shoot, live, spot, item and other fields from here on are free-form Strings,
     * stored and returned unchanged with no length or format check.
     */
    public String getModelClothing() {
        return modelClothing;
    }

    public void setModelClothing(String modelClothing) {
        this.modelClothing = modelClothing;
    }

    public String getModelMakeup() {
        return modelMakeup;
    }

    public void setModelMakeup(String modelMakeup) {
        this.modelMakeup = modelMakeup;
    }

    public String getModelChooseDress() {
        return modelChooseDress;
    }

    public void setModelChooseDress(String modelChooseDress) {
        this.modelChooseDress = modelChooseDress;
    }

    public String getShootTeam() {
        return shootTeam;
    }

    public void setShootTeam(String shootTeam) {
        this.shootTeam = shootTeam;
    }

    public String getShootNegative() {
        return shootNegative;
    }

    public void setShootNegative(String shootNegative) {
        this.shootNegative = shootNegative;
    }

    public String getShootFineFix() {
        return shootFineFix;
    }

    public void setShootFineFix(String shootFineFix) {
        this.shootFineFix = shootFineFix;
    }

    public String getShootChoosePhoto() {
        return shootChoosePhoto;
    }

    public void setShootChoosePhoto(String shootChoosePhoto) {
        this.shootChoosePhoto = shootChoosePhoto;
    }

    public String getLiveAccommodation() {
        return liveAccommodation;
    }

    public void setLiveAccommodation(String liveAccommodation) {
        this.liveAccommodation = liveAccommodation;
    }

    public String getLiveTraffic() {
        return liveTraffic;
    }

    public void setLiveTraffic(String liveTraffic) {
        this.liveTraffic = liveTraffic;
    }

    public String getLiveLunch() {
        return liveLunch;
    }

    public void setLiveLunch(String liveLunch) {
        this.liveLunch = liveLunch;
    }

    public String getSpotShootScenic() {
        return spotShootScenic;
    }

    public void setSpotShootScenic(String spotShootScenic) {
        this.spotShootScenic = spotShootScenic;
    }

    public String getSpotSceneCount() {
        return spotSceneCount;
    }

    /**
     * spotSceneCount is a String, not a number. A value such as "3" or plain text is stored as
     * given, and nothing here parses it.
     */
    public void setSpotSceneCount(String spotSceneCount) {
        this.spotSceneCount = spotSceneCount;
    }

    public String getSpotStyle() {
        return spotStyle;
    }

    public void setSpotStyle(String spotStyle) {
        this.spotStyle = spotStyle;
    }

    public String getItemAlbum() {
        return itemAlbum;
    }

    public void setItemAlbum(String itemAlbum) {
        this.itemAlbum = itemAlbum;
    }

    public String getItemPhotoFrame() {
        return itemPhotoFrame;
    }

    public void setItemPhotoFrame(String itemPhotoFrame) {
        this.itemPhotoFrame = itemPhotoFrame;
    }

    public String getItemOther() {
        return itemOther;
    }

    public void setItemOther(String itemOther) {
        this.itemOther = itemOther;
    }

    public String getOtherServiceNotes() {
        return otherServiceNotes;
    }

    public void setOtherServiceNotes(String otherServiceNotes) {
        this.otherServiceNotes = otherServiceNotes;
    }

    public String getOtherSupplementaryNotes() {
        return otherSupplementaryNotes;
    }

    public void setOtherSupplementaryNotes(String otherSupplementaryNotes) {
        this.otherSupplementaryNotes = otherSupplementaryNotes;
    }

    /**
     * team holds a single MiniPhotoTeam while photoTeams holds a list. setTeam does not add to
     * photoTeams, and setPhotoTeams does not fill team.
     */
    public MiniPhotoTeam getTeam() {
        return team;
    }

    public void setTeam(MiniPhotoTeam team) {
        this.team = team;
    }

    public String getScenic() {
        return scenic;
    }

    public void setScenic(String scenic) {
        this.scenic = scenic;
    }

    public String getWeddingItem() {
        return weddingItem;
    }

    public void setWeddingItem(String weddingItem) {
        this.weddingItem = weddingItem;
    }

    public MiniTrafficWayEnum getTrafficWay() {
        return trafficWay;
    }

    public void setTrafficWay(MiniTrafficWayEnum trafficWay) {
        this.trafficWay = trafficWay;
    }
}
