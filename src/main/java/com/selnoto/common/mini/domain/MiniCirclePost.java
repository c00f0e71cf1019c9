package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MiniCirclePost implements Serializable {

    private List<MiniCircleUp> miniCircleUps;
    private int id;
    private String content;
    private boolean up;
    private int upCount;
    private MiniCustomer miniCustomer;
    private boolean deleted;
    private int commentCount;
    private List<MiniCircleComment> miniCircleComments;
    private int imageWidth;
    private int imageHeight;
    private String imageFileName;
    private Date createTime;
    private String albumName;
    private String identity;
    private int circleAlbumId;

    public List<MiniCircleUp> getMiniCircleUps() {
        return miniCircleUps;
    }

    public void setMiniCircleUps(List<MiniCircleUp> miniCircleUps) {
        this.miniCircleUps = miniCircleUps;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isUp() {
        return up;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    public int getUpCount() {
        return upCount;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public MiniCustomer getMiniCustomer() {
        return miniCustomer;
    }

    public void setMiniCustomer(MiniCustomer miniCustomer) {
        this.miniCustomer = miniCustomer;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<MiniCircleComment> getMiniCircleComments() {
        return miniCircleComments;
    }

    public void setMiniCircleComments(List<MiniCircleComment> miniCircleComments) {
        this.miniCircleComments = miniCircleComments;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public int getCircleAlbumId() {
        return circleAlbumId;
    }

    public void setCircleAlbumId(int circleAlbumId) {
        this.circleAlbumId = circleAlbumId;
    }

}
