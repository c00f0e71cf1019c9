package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniPhotoFollowOrderModification implements Serializable {

    public static enum Status {
        wait, accepted, rejected
    }

    private Status status;
    private String content;
    private String operatorName;
    private Date createTime;
    private int id;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
