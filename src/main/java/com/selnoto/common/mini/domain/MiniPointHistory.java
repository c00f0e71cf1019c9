package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniPointHistory implements Serializable {

    private String remark;
    private Date createTime;
    private int point;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

}
