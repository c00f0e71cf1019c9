/*
 * Holds one cloud image as it appears in a special album. It records the cloud image and album
 * ids, the original description next to a separate alt text, the file name, pixel size, like
 * count, taken-down flag, creation time, and the team's name and id. Every member is a plain
 * getter or setter with no logic. equals and hashCode are inherited from Object, so instances
 * compare by identity.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 专辑图片
 *
 */
public class MiniPhotoImageCloudSpecialAlbum implements Serializable {

    /**
     * id
     */
    private int id;

    /**
     * 云端图片素材ID
     */
    private int imageCloudId;

    /**
     * 专辑ID
     */
    private int specialAlbumId;

    /**
     * 原图描述
     */
    private String description;

    /**
     * 新的图片描述
     */
    private String imageCloudAlt;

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
     * 摄影团队名称（或者商家名称）
     */
    private String teamName;

    /**
     * 摄影团队ID
     */
    private int teamId;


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

    public int getSpecialAlbumId() {
        return specialAlbumId;
    }

    public void setSpecialAlbumId(int specialAlbumId) {
        this.specialAlbumId = specialAlbumId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * description and imageCloudAlt are kept apart: setting one leaves the other unchanged, so
     * callers choose which text to show.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageCloudAlt() {
        return imageCloudAlt;
    }

    public void setImageCloudAlt(String imageCloudAlt) {
        this.imageCloudAlt = imageCloudAlt;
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
     * imageWidth and imageHeight default to 0 and are not checked for range.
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

    public void setImageUpCount(int imageUpCount) {
        this.imageUpCount = imageUpCount;
    }

    public boolean isTakenDown() {
        return takenDown;
    }

    /**
     * takenDown is only a stored flag; nothing here hides or filters the image when it is true.
     */
    public void setTakenDown(boolean takenDown) {
        this.takenDown = takenDown;
    }

    public String getTeamName() {
        return teamName;
    }

    /**
     * teamName and teamId are set independently, so nothing here keeps the name matched to the id.
     */
    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public Date getImageCloudCreateTime() {
        return imageCloudCreateTime;
    }

    public void setImageCloudCreateTime(Date imageCloudCreateTime) {
        this.imageCloudCreateTime = imageCloudCreateTime;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }
}
