package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniToolOperateHistory implements Serializable {

    private Date createTime;
    private String operatorHeadImg;
    private String operatorName;
    private String operation;
    private String itemType;
    private String itemName;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getOperatorHeadImg() {
        return operatorHeadImg;
    }

    public void setOperatorHeadImg(String operatorHeadImg) {
        this.operatorHeadImg = operatorHeadImg;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

}
