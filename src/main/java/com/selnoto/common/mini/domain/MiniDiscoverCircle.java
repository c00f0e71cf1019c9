/*
 * Describes a circle for listing and discovery, with display text, counters and ranking numbers.
 * Unlike its siblings in this package it does not implement Serializable. Every field is set and
 * read by a plain accessor, and nothing here computes one field from another, so counts, hotValue
 * and priority hold whatever the caller sets. sameCity, recommended, takenDown and followed are
 * separate flags that start false.
 */
package com.selnoto.common.mini.domain;

import java.util.Date;

public class MiniDiscoverCircle {
    private int id;
    /**
     * specialCircleId is an int key and reads 0 when it is never set; nothing here resolves it to
     * an object.
     */
    private int specialCircleId;
    private boolean sameCity;
    private String name;
    private String description;
    /**
     * Only the stored file name is kept, and no path or URL is built from it here.
     */
    private String coverImageFileName;
    private String categoryName;
    private String position;
    /**
     * followCount, topicCount and updateCount are plain ints, not counters this class updates. The
     * setters accept negative values, and the class has no increment methods.
     */
    private int followCount;
    private int topicCount;
    private int updateCount;
    /**
     * No ordering uses hotValue or priority here, so the caller decides how they rank circles.
     */
    private int hotValue;
    private int priority;
    private boolean recommended;
    private boolean takenDown;
    /**
     * The flags are independent, so a circle can be both recommended and takenDown, for example.
     */
    private boolean followed;
    /**
     * The Date reference is kept without a copy, so changing the caller's Date changes this value
     * as well.
     */
    private Date createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSameCity() {
        return sameCity;
    }

    public void setSameCity(boolean sameCity) {
        this.sameCity = sameCity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverImageFileName() {
        return coverImageFileName;
    }

    public void setCoverImageFileName(String coverImageFileName) {
        this.coverImageFileName = coverImageFileName;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public int getHotValue() {
        return hotValue;
    }

    public void setHotValue(int hotValue) {
        this.hotValue = hotValue;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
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

    public int getSpecialCircleId() {
        return specialCircleId;
    }

    public void setSpecialCircleId(int specialCircleId) {
        this.specialCircleId = specialCircleId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

}
