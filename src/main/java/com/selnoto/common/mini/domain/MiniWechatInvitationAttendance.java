package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniWechatInvitationAttendance implements Serializable {

    private String status;
    private boolean read;
    private String guestName;
    private int attendCount;
    private int id;
    private boolean exportedToGuest;
    private String mobile;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public int getAttendCount() {
        return attendCount;
    }

    public void setAttendCount(int attendCount) {
        this.attendCount = attendCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isExportedToGuest() {
        return exportedToGuest;
    }

    public void setExportedToGuest(boolean exportedToGuest) {
        this.exportedToGuest = exportedToGuest;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}
