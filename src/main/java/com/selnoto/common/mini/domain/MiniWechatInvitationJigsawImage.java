package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniWechatInvitationJigsawImage implements Serializable {

    private String fileName;
    private int sequence;
    private int id;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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

}
