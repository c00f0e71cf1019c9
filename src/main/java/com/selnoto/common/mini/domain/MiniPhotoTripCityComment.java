package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniPhotoTripCityComment implements Serializable {

    private String headImageFileName;
    private String displayName;
    private String content;

    public String getHeadImageFileName() {
        return headImageFileName;
    }

    public void setHeadImageFileName(String headImageFileName) {
        this.headImageFileName = headImageFileName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
