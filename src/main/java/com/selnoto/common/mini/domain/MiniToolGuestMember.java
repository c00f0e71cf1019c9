package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniToolGuestMember implements Serializable {

    private String name;
    private int id;
    private String status;
    private int attendance;
    private MiniToolGuestGroup guestGroup;
    private String remark;
    private String mobile;
    private MiniToolGuestTable guestTable;
    private int guestTableId;
    private int guestGroupId;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getAttendance() {
        return attendance;
    }

    public void setAttendance(int attendance) {
        this.attendance = attendance;
    }

    public MiniToolGuestGroup getGuestGroup() {
        return guestGroup;
    }

    public void setGuestGroup(MiniToolGuestGroup guestGroup) {
        this.guestGroup = guestGroup;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public MiniToolGuestTable getGuestTable() {
        return guestTable;
    }

    public void setGuestTable(MiniToolGuestTable guestTable) {
        this.guestTable = guestTable;
    }

    public int getGuestTableId() {
        return guestTableId;
    }

    public void setGuestTableId(int guestTableId) {
        this.guestTableId = guestTableId;
    }

    public int getGuestGroupId() {
        return guestGroupId;
    }

    public void setGuestGroupId(int guestGroupId) {
        this.guestGroupId = guestGroupId;
    }

}
