package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniSpecialOfferTag implements Serializable {

    private String tagName;
    private String tagCategory;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagCategory() {
        return tagCategory;
    }

    public void setTagCategory(String tagCategory) {
        this.tagCategory = tagCategory;
    }

}
