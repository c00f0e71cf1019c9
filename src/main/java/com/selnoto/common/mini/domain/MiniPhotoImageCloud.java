package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniPhotoImageCloud implements Serializable {

    private int id;
    private String fileName;
    private MiniPhotoTeam photoTeam;
    private int width;
    private int height;
    private int orderCount;
    private int upCount;
    private boolean up;
    private List<String> photoTags;
    private List<MiniPhotoImageCloudRelatedRecommend> relatedRecommends;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public MiniPhotoTeam getPhotoTeam() {
        return photoTeam;
    }

    public void setPhotoTeam(MiniPhotoTeam photoTeam) {
        this.photoTeam = photoTeam;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getUpCount() {
        return upCount;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public boolean isUp() {
        return up;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    public List<String> getPhotoTags() {
        return photoTags;
    }

    public void setPhotoTags(List<String> photoTags) {
        this.photoTags = photoTags;
    }

    public List<MiniPhotoImageCloudRelatedRecommend> getRelatedRecommends() {
        return relatedRecommends;
    }

    public void setRelatedRecommends(List<MiniPhotoImageCloudRelatedRecommend> relatedRecommends) {
        this.relatedRecommends = relatedRecommends;
    }

}
