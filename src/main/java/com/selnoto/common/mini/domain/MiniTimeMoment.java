package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniTimeMoment implements Serializable {

    private String imageFileName;
    private String address;
    private String content;
    private Date date;
    private Date replyDate;
    private int cid;
    private Date createTime;
    private int id;
    private String replyAddress;
    private String replyImageFileName;
    private String replyContent;
    private float longitude;
    private float latitude;
    private float replyLongitude;
    private float replyLatitude;
    private int loverId;
    private int replyCid;

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getReplyDate() {
        return replyDate;
    }

    public void setReplyDate(Date replyDate) {
        this.replyDate = replyDate;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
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

    public String getReplyAddress() {
        return replyAddress;
    }

    public void setReplyAddress(String replyAddress) {
        this.replyAddress = replyAddress;
    }

    public String getReplyImageFileName() {
        return replyImageFileName;
    }

    public void setReplyImageFileName(String replyImageFileName) {
        this.replyImageFileName = replyImageFileName;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getReplyLongitude() {
        return replyLongitude;
    }

    public void setReplyLongitude(float replyLongitude) {
        this.replyLongitude = replyLongitude;
    }

    public float getReplyLatitude() {
        return replyLatitude;
    }

    public void setReplyLatitude(float replyLatitude) {
        this.replyLatitude = replyLatitude;
    }

    public int getLoverId() {
        return loverId;
    }

    public void setLoverId(int loverId) {
        this.loverId = loverId;
    }

    public int getReplyCid() {
        return replyCid;
    }

    public void setReplyCid(int replyCid) {
        this.replyCid = replyCid;
    }

}
