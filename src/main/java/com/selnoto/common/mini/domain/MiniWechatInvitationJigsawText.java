package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniWechatInvitationJigsawText implements Serializable {

    private String imgFileName4SpecialFont;
    private int sequence;
    private int id;
    private String content;

    public String getImgFileName4SpecialFont() {
        return imgFileName4SpecialFont;
    }

    public void setImgFileName4SpecialFont(String imgFileName4SpecialFont) {
        this.imgFileName4SpecialFont = imgFileName4SpecialFont;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
