/*
 * Followed-works list entry that turns two kinds of follow record into one shape for display. Each
 * constructor copies the id, works id, time, cover image, name and holder from its source, sets
 * followType, and keeps the source works object. Only the matching one of mallWork or photoWorks
 * is set, and serviceCategory is filled only for mall works. Callers should check followType
 * before they read the kind-specific fields.
 */
package com.selnoto.android.model;

import com.selnoto.common.mini.domain.MiniMallFollow;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMallWork;
import com.selnoto.common.mini.domain.MiniPhotoWorks;
import com.selnoto.common.mini.domain.MiniPhotoWorksFollow;

import java.io.Serializable;
import java.util.Date;

/**
 * 作品关注列表显示对象，包含团队作品、商品作品两种
 */
public class WorksFollow implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable as long as the class shape stays
     * compatible.
     */
    private static final long serialVersionUID = 8023701740664827855L;

    private int id;
    private int worksId;
    private Date createTime;
    private String coverImage;
    private String name;
    private String worksHolder;
    private FollowType followType;
    private MiniMallService.ServiceCategory serviceCategory;

    private MiniMallWork mallWork;
    private MiniPhotoWorks photoWorks;

    /**
     * Tells which constructor built the entry, and so which of mallWork or photoWorks holds a
     * value.
     */
    public enum FollowType {
        photoTeamWorks,
        mallWorks;
    }

    /**
     * Throws unless follow.getMallWork() and its merchant are non-null. worksId comes from the
     * follow's target id. The cover is the work's cover URL with a fixed suffix appended, so a
     * cover value of "cover" becomes "cover-app.mall.work.jpg".
     */
    public WorksFollow(MiniMallFollow follow) {
        this.id = follow.getId();
        this.worksId = follow.getTargetId();
        this.createTime = follow.getCreateTime();
        this.coverImage = follow.getMallWork().getCoverFileUrl() + "-app.mall.work.jpg";
        this.name = follow.getMallWork().getName();
        this.worksHolder = follow.getMallWork().getMerchant().getComName();
        this.followType = FollowType.mallWorks;
        this.serviceCategory=follow.getCategory();
        this.mallWork = follow.getMallWork();
    }

    /**
     * Throws unless the photo works, its team and its photographer are non-null. The cover is the
     * stored file name with no suffix, unlike the mall case. The holder is the photographer's
     * name, and serviceCategory stays null.
     */
    public WorksFollow(MiniPhotoWorksFollow follow) {
        this.id = follow.getId();
        this.worksId = follow.getWorksId();
        this.createTime = follow.getCreateTime();
        this.coverImage = follow.getPhotoWorks().getCoverImgFileName();
        this.name = follow.getPhotoWorks().getName();
        this.worksHolder = follow.getPhotoWorks().getTeam().getPhotographer().getName();
        this.followType = FollowType.photoTeamWorks;
        this.photoWorks = follow.getPhotoWorks();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWorksId() {
        return worksId;
    }

    public void setWorksId(int worksId) {
        this.worksId = worksId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWorksHolder() {
        return worksHolder;
    }

    public void setWorksHolder(String worksHolder) {
        this.worksHolder = worksHolder;
    }

    public FollowType getFollowType() {
        return followType;
    }

    public void setFollowType(FollowType followType) {
        this.followType = followType;
    }

    public MiniMallService.ServiceCategory getServiceCategory() {
        return serviceCategory;
    }

    public void setServiceCategory(MiniMallService.ServiceCategory serviceCategory) {
        this.serviceCategory = serviceCategory;
    }

    /**
     * Null unless the entry was built from a mall follow or this field was set later.
     */
    public MiniMallWork getMallWork() {
        return mallWork;
    }

    public void setMallWork(MiniMallWork mallWork) {
        this.mallWork = mallWork;
    }

    /**
     * Null unless the entry was built from a photo-works follow or this field was set later.
     */
    public MiniPhotoWorks getPhotoWorks() {
        return photoWorks;
    }

    public void setPhotoWorks(MiniPhotoWorks photoWorks) {
        this.photoWorks = photoWorks;
    }
}
