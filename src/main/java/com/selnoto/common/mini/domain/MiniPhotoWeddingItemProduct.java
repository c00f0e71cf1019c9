/*
 * Holds one wedding-item product record as a mutable bean. It keeps numeric ids linking it to a
 * wedding item, a pattern and a size, two integer prices, a taken-down flag, display strings, and
 * optional nested lists plus a pattern object. Every field goes through a plain getter and setter
 * with no checks, so any value, including null or a negative number, is stored as given. Identity
 * rests on id alone: equals and hashCode read only that field, so instances work as hash keys as
 * long as id is not changed while they are stored.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MiniPhotoWeddingItemProduct implements Serializable {
    /**
     * Only field used by equals and hashCode, so two products with the same id compare equal even
     * if every other field differs.
     */
    private int id;
    private int weddingItemId;
    private int patternId;
    private int sizeId;
    /**
     * price and marketPrice are independent ints, and no rule here ties one to the other.
     */
    private int price;
    private int marketPrice;
    /**
     * Stored as given; the class itself does nothing different when it is true.
     */
    private boolean takenDown;
    private Date createTime;
    private String pattern;
    private String size;
    private String name;
    private String remark;
    private String weddingItemImgFileName;

    /**
     * The related objects below stay null until set, and their getters return the stored reference
     * itself, so a caller that edits a returned list changes this product.
     */
    private List<MiniPhotoWeddingItem> seriesPhotoWeddingItems;
    private List<MiniPhotoWeddingItemPackage> seriesPhotoWeddingItemPackages;
    private MiniPhotoWeddingItemPattern photoWeddingItemPattern;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWeddingItemId() {
        return weddingItemId;
    }

    public void setWeddingItemId(int weddingItemId) {
        this.weddingItemId = weddingItemId;
    }

    public int getPatternId() {
        return patternId;
    }

    public void setPatternId(int patternId) {
        this.patternId = patternId;
    }

    public int getSizeId() {
        return sizeId;
    }

    public void setSizeId(int sizeId) {
        this.sizeId = sizeId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(int marketPrice) {
        this.marketPrice = marketPrice;
    }

    public boolean isTakenDown() {
        return takenDown;
    }

    public void setTakenDown(boolean takenDown) {
        this.takenDown = takenDown;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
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

    public String getWeddingItemImgFileName() {
        return weddingItemImgFileName;
    }

    public void setWeddingItemImgFileName(String weddingItemImgFileName) {
        this.weddingItemImgFileName = weddingItemImgFileName;
    }

    public List<MiniPhotoWeddingItem> getSeriesPhotoWeddingItems() {
        return seriesPhotoWeddingItems;
    }

    public void setSeriesPhotoWeddingItems(List<MiniPhotoWeddingItem> seriesPhotoWeddingItems) {
        this.seriesPhotoWeddingItems = seriesPhotoWeddingItems;
    }

    public List<MiniPhotoWeddingItemPackage> getSeriesPhotoWeddingItemPackages() {
        return seriesPhotoWeddingItemPackages;
    }

    public void setSeriesPhotoWeddingItemPackages(List<MiniPhotoWeddingItemPackage> seriesPhotoWeddingItemPackages) {
        this.seriesPhotoWeddingItemPackages = seriesPhotoWeddingItemPackages;
    }

    public MiniPhotoWeddingItemPattern getPhotoWeddingItemPattern() {
        return photoWeddingItemPattern;
    }

    public void setPhotoWeddingItemPattern(MiniPhotoWeddingItemPattern photoWeddingItemPattern) {
        this.photoWeddingItemPattern = photoWeddingItemPattern;
    }

    @Override
    public boolean equals(Object obj) {
        // An object whose runtime type is this class or a subclass is compared by id only; for
        // example, two products with id 7 are equal whatever their prices.
        if (obj instanceof MiniPhotoWeddingItemProduct) {
            return this.id == ((MiniPhotoWeddingItemProduct) obj).id;
        }

        // Other types and null fall through to Object.equals, which compares references and so
        // returns false here.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Returning id directly keeps the hash consistent with equals, because equal ids always
        // give equal hashes.
        return id;
    }
}
