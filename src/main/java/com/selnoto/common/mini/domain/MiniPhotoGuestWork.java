package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniPhotoGuestWork implements Serializable {

    private int issueNumber;
    private int month;
    private int imageCount;
    private List<MiniPhotoImageCloudGuestWork> photoImageCloudGuestWorks;
    private int id;
    private int year;
    private String coverImgFileName;

    public int getIssueNumber() {
        return issueNumber;
    }

    public void setIssueNumber(int issueNumber) {
        this.issueNumber = issueNumber;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public List<MiniPhotoImageCloudGuestWork> getPhotoImageCloudGuestWorks() {
        return photoImageCloudGuestWorks;
    }

    public void setPhotoImageCloudGuestWorks(List<MiniPhotoImageCloudGuestWork> photoImageCloudGuestWorks) {
        this.photoImageCloudGuestWorks = photoImageCloudGuestWorks;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getCoverImgFileName() {
        return coverImgFileName;
    }

    public void setCoverImgFileName(String coverImgFileName) {
        this.coverImgFileName = coverImgFileName;
    }

}
