package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniTimeCost implements Serializable {

    private int cid;
    private Date createTime;
    private String content;
    private long cost;
    private String category;
    private int loverId;
    private int id;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCost() {
        return cost;
    }

    public void setCost(long cost) {
        this.cost = cost;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getLoverId() {
        return loverId;
    }

    public void setLoverId(int loverId) {
        this.loverId = loverId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double takeDecimalCost() {
        return cost / 100.0;
    }

    public void putDecimalCost(Double decimalCost) {
        cost = Math.round(decimalCost * 100);
    }

}
