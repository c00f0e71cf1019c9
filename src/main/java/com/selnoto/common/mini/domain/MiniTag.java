package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniTag implements Serializable {

    public static enum TagCategory {
        photo
    }

    private int id;
    private String name;
    private TagCategory category;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TagCategory getCategory() {
        return category;
    }

    public void setCategory(TagCategory category) {
        this.category = category;
    }

}
