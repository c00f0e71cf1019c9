package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniPhotoTag implements Serializable {

    private List<MiniPhotoTag> tags;
    private String name;
    private int id;

    public List<MiniPhotoTag> getTags() {
        return tags;
    }

    public void setTags(List<MiniPhotoTag> tags) {
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
