package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniPhotoWorksFollow implements Serializable {

    private int id;
    private int worksId;
    private Date createTime;
    private MiniPhotoWorks photoWorks;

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

    public MiniPhotoWorks getPhotoWorks() {
        return photoWorks;
    }

    public void setPhotoWorks(MiniPhotoWorks photoWorks) {
        this.photoWorks = photoWorks;
    }

}
