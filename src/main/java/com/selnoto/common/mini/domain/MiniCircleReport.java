package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniCircleReport implements Serializable {

    private String content;
    private int postId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

}
