package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniMallFollow implements Serializable {

    private int id;
    private int targetId;
    private Date createTime;
    private MiniMallWork mallWork;
    private MiniMallService.ServiceCategory category;
    private MiniMerchant merchant;
    private String type;
    private MiniMallService mallService;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public MiniMallWork getMallWork() {
        return mallWork;
    }

    public void setMallWork(MiniMallWork mallWork) {
        this.mallWork = mallWork;
    }

    public MiniMallService.ServiceCategory getCategory() {
        return category;
    }

    public void setCategory(MiniMallService.ServiceCategory category) {
        this.category = category;
    }

    public MiniMerchant getMerchant() {
        return merchant;
    }

    public void setMerchant(MiniMerchant merchant) {
        this.merchant = merchant;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MiniMallService getMallService() {
        return mallService;
    }

    public void setMallService(MiniMallService mallService) {
        this.mallService = mallService;
    }

}
