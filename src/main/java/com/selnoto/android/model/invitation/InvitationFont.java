package com.selnoto.android.model.invitation;

public class InvitationFont implements Cloneable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public InvitationFont clone() throws CloneNotSupportedException {
        return (InvitationFont) super.clone();
    }

}
