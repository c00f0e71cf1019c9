/*
 * Holds one cloud image placed at a scenic spot. It records the cloud image id, the scenic area
 * and spot ids with the spot name, the image file name and pixel size, a like count, a taken-down
 * flag and the cloud image's creation time. It is a plain property holder with a getter and setter
 * per field and no other logic.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 云端图片取景地素材
 *
 */
public class MiniPhotoImageCloudScenic implements Serializable{

    /**
     * id
     */
    private int id;

    /**
     * 云端图片素材ID
     */
    private int imageCloudId;

    /**
     * 景区ID
     */
    private int scenicId;

    /**
     * 景点ID
     */
    private int scenicElementId;

    /**
     * 景点名称
     */
    private String scenicElementName;

    /**
     * 图片文件名
     */
    private String imageCloudFileName;

    /**
     * 图片宽
     */
    private int imageWidth;

    /**
     * 图片高
     */
    private int imageHeight;

    /**
     * 被套系点赞次数
     */
    private int imageUpCount;

    /**
     * 是否被下架
     */
    private boolean takenDown;

    /**
     * 创建时间
     */
    private Date imageCloudCreateTime;

    /**
     * equals and hashCode are not overridden, so two instances with the same id stay distinct in
     * hash collections and in equals checks.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImageCloudId() {
        return imageCloudId;
    }

    public void setImageCloudId(int imageCloudId) {
        this.imageCloudId = imageCloudId;
    }

    public int getScenicId() {
        return scenicId;
    }

    /**
     * scenicId and scenicElementId are stored separately, and the setters do not check that the
     * spot belongs to the area.
     */
    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
    }

    public int getScenicElementId() {
        return scenicElementId;
    }

    public void setScenicElementId(int scenicElementId) {
        this.scenicElementId = scenicElementId;
    }

    public String getScenicElementName() {
        return scenicElementName;
    }

    public void setScenicElementName(String scenicElementName) {
        this.scenicElementName = scenicElementName;
    }

    public String getImageCloudFileName() {
        return imageCloudFileName;
    }

    public void setImageCloudFileName(String imageCloudFileName) {
        this.imageCloudFileName = imageCloudFileName;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * imageWidth and imageHeight are ints with no range check; they stay 0 until set.
     */
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageUpCount() {
        return imageUpCount;
    }

    /**
     * imageUpCount holds whatever count the setter is given, and nothing here increments it.
     */
    public void setImageUpCount(int imageUpCount) {
        this.imageUpCount = imageUpCount;
    }

    public boolean isTakenDown() {
        return takenDown;
    }

    public void setTakenDown(boolean takenDown) {
        this.takenDown = takenDown;
    }

    public Date getImageCloudCreateTime() {
        return imageCloudCreateTime;
    }

    public void setImageCloudCreateTime(Date imageCloudCreateTime) {
        this.imageCloudCreateTime = imageCloudCreateTime;
    }
}
