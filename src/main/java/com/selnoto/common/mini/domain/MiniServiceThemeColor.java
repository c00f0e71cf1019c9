package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniServiceThemeColor implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
