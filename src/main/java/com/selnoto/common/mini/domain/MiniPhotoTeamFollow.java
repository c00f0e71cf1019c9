package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniPhotoTeamFollow implements Serializable {

    private int id;
    private Date createTime;
    private MiniPhotoTeam photoTeam;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public MiniPhotoTeam getPhotoTeam() {
        return photoTeam;
    }

    public void setPhotoTeam(MiniPhotoTeam photoTeam) {
        this.photoTeam = photoTeam;
    }

}
