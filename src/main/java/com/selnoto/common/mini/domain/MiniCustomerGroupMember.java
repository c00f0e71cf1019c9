package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniCustomerGroupMember implements Serializable {

    private String name;
    private String headImageUrl;
    private List<String> toolEnums;
    private String status;
    private String identity;
    private int customerId;
    private int id;
    private String mobile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public List<String> getToolEnums() {
        return toolEnums;
    }

    public void setToolEnums(List<String> toolEnums) {
        this.toolEnums = toolEnums;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}
