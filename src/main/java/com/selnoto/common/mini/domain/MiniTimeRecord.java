package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniTimeRecord implements Serializable {

    private int id;
    private int cid;
    private int loverId;
    private MiniTimePost timePost;
    private MiniTimeMoment timeMoment;
    private Date createTime;
    private MiniTimeCost timeCost;
    private MiniTimeTask timeTask;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getLoverId() {
        return loverId;
    }

    public void setLoverId(int loverId) {
        this.loverId = loverId;
    }

    public MiniTimePost getTimePost() {
        return timePost;
    }

    public void setTimePost(MiniTimePost timePost) {
        this.timePost = timePost;
    }

    public MiniTimeMoment getTimeMoment() {
        return timeMoment;
    }

    public void setTimeMoment(MiniTimeMoment timeMoment) {
        this.timeMoment = timeMoment;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public MiniTimeCost getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(MiniTimeCost timeCost) {
        this.timeCost = timeCost;
    }

    public MiniTimeTask getTimeTask() {
        return timeTask;
    }

    public void setTimeTask(MiniTimeTask timeTask) {
        this.timeTask = timeTask;
    }

}
