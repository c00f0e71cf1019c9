package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniWechatInvitationHostReply implements Serializable {

    private String content;
    private int commentId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

}
