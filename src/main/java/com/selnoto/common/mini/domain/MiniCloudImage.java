package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniCloudImage implements Serializable {

    private String url;
    private String fileName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
