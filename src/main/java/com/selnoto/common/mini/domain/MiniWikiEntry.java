package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniWikiEntry implements Serializable {

    private String name;
    private String homeImage;
    private String description;
    private int id;
    private List<MiniWikiEntry> childEntries;
    private String content;
    private String category;
    private String coverImage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHomeImage() {
        return homeImage;
    }

    public void setHomeImage(String homeImage) {
        this.homeImage = homeImage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<MiniWikiEntry> getChildEntries() {
        return childEntries;
    }

    public void setChildEntries(List<MiniWikiEntry> childEntries) {
        this.childEntries = childEntries;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

}
