/*
 * Pairs one raw photo with its retouched version for a follow order named by followOrderId. Each
 * image has two names, an originally supplied one and a stored one, plus a URL field. The class
 * derives none of these from the others, so imageUrl and fineFixImageUrl stay null until set.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so the serialization runtime computes one from the class shape,
 * and changing the fields changes it.
 */
public class MiniFineFixDemo implements Serializable {

    private int id;
    private int followOrderId;
    /**
     * originRawFileName and rawFileName are separate fields with no link between them in this
     * class.
     */
    private String originRawFileName;
    private String rawFileName;
    private String originFineFixFileName;
    private String fineFixFileName;
    private Date createTime;

    /**
     * These URLs are not built from the file names above; each one is only what its setter last
     * received.
     */
    private String imageUrl;
    private String fineFixImageUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFollowOrderId() {
        return followOrderId;
    }

    public void setFollowOrderId(int followOrderId) {
        this.followOrderId = followOrderId;
    }

    public String getOriginRawFileName() {
        return originRawFileName;
    }

    public void setOriginRawFileName(String originRawFileName) {
        this.originRawFileName = originRawFileName;
    }

    public String getRawFileName() {
        return rawFileName;
    }

    public void setRawFileName(String rawFileName) {
        this.rawFileName = rawFileName;
    }

    public String getOriginFineFixFileName() {
        return originFineFixFileName;
    }

    public void setOriginFineFixFileName(String originFineFixFileName) {
        this.originFineFixFileName = originFineFixFileName;
    }

    public String getFineFixFileName() {
        return fineFixFileName;
    }

    public void setFineFixFileName(String fineFixFileName) {
        this.fineFixFileName = fineFixFileName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFineFixImageUrl() {
        return fineFixImageUrl;
    }

    public void setFineFixImageUrl(String fineFixImageUrl) {
        this.fineFixImageUrl = fineFixImageUrl;
    }

}
