package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniPhotoFollowOrderTrack implements Serializable, Comparable<MiniPhotoFollowOrderTrack> {

    private String content;
    private Date createTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    @Override
    public int compareTo(MiniPhotoFollowOrderTrack another) {
        return createTime.compareTo(another.createTime);
    }

}
