package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniInvitation extends MiniProduct implements Serializable {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
