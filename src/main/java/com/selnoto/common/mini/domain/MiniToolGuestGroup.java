package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniToolGuestGroup implements Serializable {

    private String name;
    private int id;
    private int memberCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MiniToolGuestGroup && ((MiniToolGuestGroup) obj).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

}
