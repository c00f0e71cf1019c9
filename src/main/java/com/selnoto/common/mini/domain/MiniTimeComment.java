package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniTimeComment implements Serializable {

    private int cid;
    private String content;
    private int id;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
