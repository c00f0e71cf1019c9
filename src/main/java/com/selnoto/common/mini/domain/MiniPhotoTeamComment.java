package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MiniPhotoTeamComment implements Serializable {

    private MiniCustomer miniCustomer;
    private String showName;
    private float totalGrade;
    private String content;
    private List<MiniImage> images;
    private Date createTime;
    private int upCount;
    private int id;
    private int teamId;
    private String source;
    private MiniCommentRating photoRating;
    private MiniCommentRating modelRating;
    private MiniCommentRating serviceRating;
    private boolean sticky;
    private int followOrderId;

    public MiniCustomer getMiniCustomer() {
        return miniCustomer;
    }

    public void setMiniCustomer(MiniCustomer miniCustomer) {
        this.miniCustomer = miniCustomer;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public float getTotalGrade() {
        return totalGrade;
    }

    public void setTotalGrade(float totalGrade) {
        this.totalGrade = totalGrade;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<MiniImage> getImages() {
        return images;
    }

    public void setImages(List<MiniImage> images) {
        this.images = images;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getUpCount() {
        return upCount;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public MiniCommentRating getPhotoRating() {
        return photoRating;
    }

    public void setPhotoRating(MiniCommentRating photoRating) {
        this.photoRating = photoRating;
    }

    public MiniCommentRating getModelRating() {
        return modelRating;
    }

    public void setModelRating(MiniCommentRating modelRating) {
        this.modelRating = modelRating;
    }

    public MiniCommentRating getServiceRating() {
        return serviceRating;
    }

    public void setServiceRating(MiniCommentRating serviceRating) {
        this.serviceRating = serviceRating;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public int getFollowOrderId() {
        return followOrderId;
    }

    public void setFollowOrderId(int followOrderId) {
        this.followOrderId = followOrderId;
    }

}
