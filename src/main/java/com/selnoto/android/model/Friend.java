package com.selnoto.android.model;

import com.selnoto.common.mini.domain.MiniCustomer;

public class Friend {

    public enum Type {
        customer("customer_"),
        merchant("merchant_");

        public final String flag;

        Type(String flag) {
            this.flag = flag;
        }
    }

    private String id;
    private String name;
    private String avatarUrl;

    public Friend() {
    }

    public Friend(MiniCustomer customer) {
        this.id = Type.customer.flag + customer.getId();
        this.name = customer.getName();
        this.avatarUrl = customer.getHeadImageFileName();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getTrueId() {
        try {
            return Integer.parseInt(id.substring(id.lastIndexOf('_') + 1));
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
