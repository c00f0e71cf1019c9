package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniCircleMember implements Serializable {

    public static enum Role {
        creator, admin, normal, ghost
    }

    private Role role;
    private String identity;
    private MiniCustomer miniCustomer;
    private String remark;
    private int id;
    private boolean deleted;
    private int cid;
    private int circleId;

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public MiniCustomer getMiniCustomer() {
        return miniCustomer;
    }

    public void setMiniCustomer(MiniCustomer miniCustomer) {
        this.miniCustomer = miniCustomer;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

}
