package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniCircleComment implements Serializable {

    private String content;
    private Date createTime;
    private MiniCustomer miniCustomer;
    private String identity;
    private int postId;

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

    public MiniCustomer getMiniCustomer() {
        return miniCustomer;
    }

    public void setMiniCustomer(MiniCustomer miniCustomer) {
        this.miniCustomer = miniCustomer;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

}
