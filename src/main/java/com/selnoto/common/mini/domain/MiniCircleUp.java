/*
 * Records one "up" on a post, naming the post by postId and the member by circleMemberId.
 * miniCustomer can hold a loaded customer, but nothing here ties it to circleMemberId. With no
 * declared serialVersionUID, the serialization runtime computes one from the class shape, so any
 * change to the fields alters it.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniCircleUp implements Serializable {

    private int id;
    private int postId;
    private int circleMemberId;
    private Date createTime;
    /**
     * A plain flag with no effect on the getters; a record stays readable whether or not deleted
     * is true.
     */
    private boolean deleted;
    /**
     * identity is free text that is stored without checks.
     */
    private String identity;

    private MiniCustomer miniCustomer;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getCircleMemberId() {
        return circleMemberId;
    }

    public void setCircleMemberId(int circleMemberId) {
        this.circleMemberId = circleMemberId;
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

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

}
