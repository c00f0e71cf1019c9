package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniPhotoSpecialAlbum implements Serializable {

    private String coverImgFileName;
    private String name;
    private String summary;
    private int id;
    private List<MiniPhotoImageCloudSpecialAlbum> imageCloudSpecialAlbums;
    private List<String> tagNames;
    private String description;
    private List<MiniPhotoSpecialAlbum> recommendSpecialAlbums;

    public String getCoverImgFileName() {
        return coverImgFileName;
    }

    public void setCoverImgFileName(String coverImgFileName) {
        this.coverImgFileName = coverImgFileName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<MiniPhotoImageCloudSpecialAlbum> getImageCloudSpecialAlbums() {
        return imageCloudSpecialAlbums;
    }

    public void setImageCloudSpecialAlbums(List<MiniPhotoImageCloudSpecialAlbum> imageCloudSpecialAlbums) {
        this.imageCloudSpecialAlbums = imageCloudSpecialAlbums;
    }

    public List<String> getTagNames() {
        return tagNames;
    }

    public void setTagNames(List<String> tagNames) {
        this.tagNames = tagNames;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<MiniPhotoSpecialAlbum> getRecommendSpecialAlbums() {
        return recommendSpecialAlbums;
    }

    public void setRecommendSpecialAlbums(List<MiniPhotoSpecialAlbum> recommendSpecialAlbums) {
        this.recommendSpecialAlbums = recommendSpecialAlbums;
    }

}
