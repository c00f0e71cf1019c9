/*
 * Represents one photography work as a mutable serializable bean. It carries ids for its team and
 * image group, text about scenery, customers and highlights, counters, cost figures for scenery,
 * clothing and wedding items, and nested team, image, tag, scenic and package objects. Each field
 * is read and written only through its own getter and setter, with no validation or derivation.
 * Related pairs such as teamId and team, or imageCount and images, therefore match only if the
 * code that fills them keeps them so. Nested objects and lists are null, and ints are zero, until
 * set.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniPhotoWorks implements Serializable {

    /**
     * Fixed version number for Java serialization; changing it makes instances serialized under
     * the old value fail to deserialize.
     */
    private static final long serialVersionUID = 7925597978120501034L;

    private int id;
    /**
     * teamId and the team object are set independently, and nothing here keeps the id equal to the
     * nested team's id.
     */
    private int teamId;
    private int imageGroupId;
    private String coverImgFileName;
    private String name;
    private String scenic;
    private String otherScenic;
    /**
     * The string form is kept alongside recommendPhotoScenic, and this class does not link the
     * two; the same holds for scenic and photoScenic.
     */
    private String recommendScenic;
    /**
     * Stored as set, not derived from the cost fields below.
     */
    private int displayPrice;
    private int upCount;
    /**
     * A stored count, not derived from images, so it can differ from images.size() or be nonzero
     * while images is null.
     */
    private int imageCount;
    private String customerInfo;
    private String highlight;
    private MiniPhotoTeam team;
    private List<MiniImage> images;
    private List<MiniPhotoWorksTag> tags;


    /**
     * The cost and chosen-item fields below are plain values with no totals computed here; for
     * example, scenicCost 100 plus clothingCost 50 does not update displayPrice.
     */
    private int scenicCost;
    private String clothingChosen;
    private String weddingItemChosen;
    private int clothingCost;
    private int weddingItemCost;

    private MiniPhotoScenic photoScenic;

    private MiniPhotoWeddingPackage photoWeddingPackage;

    /**
     * viewCount and followCount are ints, and their setters accept any value, including negatives.
     */
    private int viewCount;

    private int followCount;

    private MiniPhotoScenic recommendPhotoScenic;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public int getImageGroupId() {
        return imageGroupId;
    }

    public void setImageGroupId(int imageGroupId) {
        this.imageGroupId = imageGroupId;
    }

    public String getCoverImgFileName() {
        return coverImgFileName;
    }

    public void setCoverImgFileName(String coverImgFileName) {
        this.coverImgFileName = coverImgFileName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScenic() {
        return scenic;
    }

    public void setScenic(String scenic) {
        this.scenic = scenic;
    }

    public String getOtherScenic() {
        return otherScenic;
    }

    public void setOtherScenic(String otherScenic) {
        this.otherScenic = otherScenic;
    }

    public String getRecommendScenic() {
        return recommendScenic;
    }

    public void setRecommendScenic(String recommendScenic) {
        this.recommendScenic = recommendScenic;
    }

    public int getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(int displayPrice) {
        this.displayPrice = displayPrice;
    }

    public int getUpCount() {
        return upCount;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public String getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(String customerInfo) {
        this.customerInfo = customerInfo;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public MiniPhotoTeam getTeam() {
        return team;
    }

    public void setTeam(MiniPhotoTeam team) {
        this.team = team;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<MiniImage> getImages() {
        return images;
    }

    public void setImages(List<MiniImage> images) {
        this.images = images;
    }

    public List<MiniPhotoWorksTag> getTags() {
        return tags;
    }

    public void setTags(List<MiniPhotoWorksTag> tags) {
        this.tags = tags;
    }

    public int getScenicCost() {
        return scenicCost;
    }

    public void setScenicCost(int scenicCost) {
        this.scenicCost = scenicCost;
    }

    public String getClothingChosen() {
        return clothingChosen;
    }

    public void setClothingChosen(String clothingChosen) {
        this.clothingChosen = clothingChosen;
    }

    public String getWeddingItemChosen() {
        return weddingItemChosen;
    }

    public void setWeddingItemChosen(String weddingItemChosen) {
        this.weddingItemChosen = weddingItemChosen;
    }

    public int getClothingCost() {
        return clothingCost;
    }

    public void setClothingCost(int clothingCost) {
        this.clothingCost = clothingCost;
    }

    public int getWeddingItemCost() {
        return weddingItemCost;
    }

    public void setWeddingItemCost(int weddingItemCost) {
        this.weddingItemCost = weddingItemCost;
    }

    public MiniPhotoScenic getPhotoScenic() {
        return photoScenic;
    }

    public void setPhotoScenic(MiniPhotoScenic photoScenic) {
        this.photoScenic = photoScenic;
    }

    public MiniPhotoWeddingPackage getPhotoWeddingPackage() {
        return photoWeddingPackage;
    }

    public void setPhotoWeddingPackage(MiniPhotoWeddingPackage photoWeddingPackage) {
        this.photoWeddingPackage = photoWeddingPackage;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public MiniPhotoScenic getRecommendPhotoScenic() {
        return recommendPhotoScenic;
    }

    public void setRecommendPhotoScenic(MiniPhotoScenic recommendPhotoScenic) {
        this.recommendPhotoScenic = recommendPhotoScenic;
    }
}
