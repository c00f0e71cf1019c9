/*
 * Holds one photo in the selection flow, tied to an order through followOrderId. It records
 * whether the photo was chosen, put in the album or placed in a wedding item, along with its
 * original and fine-fixed file names and URLs. It also carries wedding-item details copied onto
 * it, next to an optional MiniPhotoWeddingItem reference. Each field is a plain property with its
 * own getter and setter, and none of them checks or derives a value. Equality and hashing rest on
 * id alone, through the equals and hashCode overrides at the end.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 套系关联选片图片
 *
 */
public class MiniPhotoImage implements Serializable {

    /**
     * ID
     */
    private int id;
    /**
     * ID
     */
    private int followOrderId;
    /**
     * 状态
     */
    private boolean chosen;
    /**
     * 状态
     */
    private boolean inAlbum;
    /**
     * 状态
     */
    private boolean inWeddingItem;
    /**
     * 编号
     */
    private int number;
    /**
     * 原文件名
     */
    private String originFileName;
    /**
     * 文件名
     */
    private String fileName;
    /**
     * 备注
     */
    private String remark;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * imageUrl
     */
    private String imageUrl;
    /**
     * 精修imageUrl
     */
    private String fineFixImageUrl;
    /**
     * 图片名称
     */
    private String weddingItemName;
    /**
     * 微婚纱样式
     */
    private String pattern;
    /**
     * 图片尺寸
     */
    private String size;
    /**
     * 冗余对应微婚纱套系ID
     */
    private int seriesWeddingItemPackageId;
    /**
     * 微婚纱图片分类类型
     */
    private MiniPhotoWeddingItem.WeddingItemType weddingItemType;
    /**
     * 微婚纱套系ID
     */
    private int weddingItemPackageId;
    /**
     * 对应选片图片ID
     */
    private int weddingItemId;
    /**
     * 是否是微婚纱精修后选择
     */
    private boolean weddingItemAfterFineFixSelect;
    /**
     * 微婚纱图片数量
     */
    private int weddingItemCount;
    /**
     * 是否已经过期
     */
    private boolean obsolete;
    /**
     * 原精修文件名
     */
    private String originFineFixFileName;
    /**
     * 精修文件名
     */
    private String fineFixFileName;

    /**
     * 是否是精修相册图片
     */
    private boolean albumImage;

    /**
     * 微婚纱图片
     */
    private MiniPhotoWeddingItem photoWeddingItem;

    public int getId() {
        return id;
    }

    /**
     * Set the id before putting the image into a HashSet or using it as a HashMap key. hashCode
     * returns id, so changing it afterwards leaves the entry in the wrong bucket and later lookups
     * miss it.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getFollowOrderId() {
        return followOrderId;
    }

    public void setFollowOrderId(int followOrderId) {
        this.followOrderId = followOrderId;
    }

    public boolean isChosen() {
        return chosen;
    }

    /**
     * chosen, inAlbum and inWeddingItem are separate booleans, and their setters never touch one
     * another, so any combination can be stored; callers must keep them consistent.
     */
    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    public boolean isInAlbum() {
        return inAlbum;
    }

    public void setInAlbum(boolean inAlbum) {
        this.inAlbum = inAlbum;
    }

    public boolean isInWeddingItem() {
        return inWeddingItem;
    }

    public void setInWeddingItem(boolean inWeddingItem) {
        this.inWeddingItem = inWeddingItem;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getOriginFileName() {
        return originFileName;
    }

    public void setOriginFileName(String originFileName) {
        this.originFileName = originFileName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Setting fileName does not change imageUrl, and setting fineFixFileName does not change
     * fineFixImageUrl, so each name and URL pair has to be written separately.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFineFixImageUrl() {
        return fineFixImageUrl;
    }

    public void setFineFixImageUrl(String fineFixImageUrl) {
        this.fineFixImageUrl = fineFixImageUrl;
    }

    public String getWeddingItemName() {
        return weddingItemName;
    }

    public void setWeddingItemName(String weddingItemName) {
        this.weddingItemName = weddingItemName;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getSeriesWeddingItemPackageId() {
        return seriesWeddingItemPackageId;
    }

    /**
     * seriesWeddingItemPackageId and weddingItemPackageId are independent ints that stay 0 until
     * set; neither setter copies its value into the other.
     */
    public void setSeriesWeddingItemPackageId(int seriesWeddingItemPackageId) {
        this.seriesWeddingItemPackageId = seriesWeddingItemPackageId;
    }

    /**
     * Returns null until setWeddingItemType has been called, because the field is an object
     * reference with no default.
     */
    public MiniPhotoWeddingItem.WeddingItemType getWeddingItemType() {
        return weddingItemType;
    }

    public void setWeddingItemType(MiniPhotoWeddingItem.WeddingItemType weddingItemType) {
        this.weddingItemType = weddingItemType;
    }

    public int getWeddingItemPackageId() {
        return weddingItemPackageId;
    }

    public void setWeddingItemPackageId(int weddingItemPackageId) {
        this.weddingItemPackageId = weddingItemPackageId;
    }

    public boolean isWeddingItemAfterFineFixSelect() {
        return weddingItemAfterFineFixSelect;
    }

    public void setWeddingItemAfterFineFixSelect(boolean weddingItemAfterFineFixSelect) {
        this.weddingItemAfterFineFixSelect = weddingItemAfterFineFixSelect;
    }

    public boolean isObsolete() {
        return obsolete;
    }

    public void setObsolete(boolean obsolete) {
        this.obsolete = obsolete;
    }

    public String getOriginFineFixFileName() {
        return originFineFixFileName;
    }

    public void setOriginFineFixFileName(String originFineFixFileName) {
        this.originFineFixFileName = originFineFixFileName;
    }

    public String getFineFixFileName() {
        return fineFixFileName;
    }

    public void setFineFixFileName(String fineFixFileName) {
        this.fineFixFileName = fineFixFileName;
    }

    public boolean isAlbumImage() {
        return albumImage;
    }

    public void setAlbumImage(boolean albumImage) {
        this.albumImage = albumImage;
    }

    /**
     * Returns the MiniPhotoWeddingItem reference as stored, or null if none was set. The copied
     * fields such as weddingItemName, pattern and size are not refreshed from it.
     */
    public MiniPhotoWeddingItem getPhotoWeddingItem() {
        return photoWeddingItem;
    }

    public void setPhotoWeddingItem(MiniPhotoWeddingItem photoWeddingItem) {
        this.photoWeddingItem = photoWeddingItem;
    }

    public int getWeddingItemId() {
        return weddingItemId;
    }

    public void setWeddingItemId(int weddingItemId) {
        this.weddingItemId = weddingItemId;
    }

    /**
     * weddingItemCount starts at 0 and holds only what the setter last stored; nothing here
     * computes it.
     */
    public int getWeddingItemCount() {
        return weddingItemCount;
    }

    public void setWeddingItemCount(int weddingItemCount) {
        this.weddingItemCount = weddingItemCount;
    }

    /**
     * Two MiniPhotoImage objects are equal when their ids match, whatever their other fields hold.
     * For example, two instances with id 42 but different fileName values compare equal. Images
     * whose id was never set both hold 0 and so also compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MiniPhotoImage) {
            return this.getId() == ((MiniPhotoImage) obj).getId();
        }
        // For any other argument, including null, this falls back to Object.equals, which is true
        // only for the very same object, so non-image objects and null give false.
        return super.equals(obj);
    }

    /**
     * Returning id keeps hashCode consistent with equals, since equal ids give equal hashes. A
     * HashSet given two images with id 42 therefore keeps just one.
     */
    @Override
    public int hashCode() {
        return getId();
    }

}
