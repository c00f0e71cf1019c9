package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniImage implements Serializable {

    private String url;
    private String remark;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
