package com.selnoto.android.model.invitation;

public class InvitationJigsawImage {

    private String fileName;
    private int id;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
