package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniCustomer implements Serializable, Cloneable {

    private String uuid;
    private int id;
    private String headImageFileName;
    private String name;
    private String mobile;
    private String password;
    private Date weddingDate;
    private String identity;
    private String sex;
    private String hometown;
    private Date birthday;
    private String signature;
    private String email;
    private boolean isNew;
    private int hddAccountId;
    private int wechatUserId;
    private String umengName;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHeadImageFileName() {
        return headImageFileName;
    }

    public void setHeadImageFileName(String headImageFileName) {
        this.headImageFileName = headImageFileName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Date getWeddingDate() {
        return weddingDate;
    }

    public void setWeddingDate(Date weddingDate) {
        this.weddingDate = weddingDate;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getHddAccountId() {
        return hddAccountId;
    }

    public void setHddAccountId(int hddAccountId) {
        this.hddAccountId = hddAccountId;
    }

    public int getWechatUserId() {
        return wechatUserId;
    }

    public void setWechatUserId(int wechatUserId) {
        this.wechatUserId = wechatUserId;
    }

    public String getUmengName() {
        return umengName;
    }

    public void setUmengName(String umengName) {
        this.umengName = umengName;
    }

    @Override
    public MiniCustomer clone() {
        try {
            return (MiniCustomer) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

}
