package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniSpecialOffer implements Serializable {

    private boolean exclusive;
    private List<MiniSpecialOfferTag> tags;
    private String name;

    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public List<MiniSpecialOfferTag> getTags() {
        return tags;
    }

    public void setTags(List<MiniSpecialOfferTag> tags) {
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
