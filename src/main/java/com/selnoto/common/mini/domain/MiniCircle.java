package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniCircle implements Serializable, Comparable<MiniCircle> {

    private int id;
    private String groom;
    private String bride;
    private MiniCircleMember.Role role;
    private String imageFileName;
    private int memberCount;
    private int postCount;
    private Date weddingDate;
    private int albumId;
    private int invitationSayId;
    private int invitationId;
    private boolean deleted;
    private String hotelAddress;
    private float latitude;
    private float longitude;
    private String key;
    private boolean canWechatGuestVisit;
    private boolean canWechatGuestOperate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroom() {
        return groom;
    }

    public void setGroom(String groom) {
        this.groom = groom;
    }

    public String getBride() {
        return bride;
    }

    public void setBride(String bride) {
        this.bride = bride;
    }

    public MiniCircleMember.Role getRole() {
        return role;
    }

    public void setRole(MiniCircleMember.Role role) {
        this.role = role;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public Date getWeddingDate() {
        return weddingDate;
    }

    public void setWeddingDate(Date weddingDate) {
        this.weddingDate = weddingDate;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public int getInvitationSayId() {
        return invitationSayId;
    }

    public void setInvitationSayId(int invitationSayId) {
        this.invitationSayId = invitationSayId;
    }

    public int getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(int invitationId) {
        this.invitationId = invitationId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getHotelAddress() {
        return hotelAddress;
    }

    public void setHotelAddress(String hotelAddress) {
        this.hotelAddress = hotelAddress;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isCanWechatGuestVisit() {
        return canWechatGuestVisit;
    }

    public void setCanWechatGuestVisit(boolean canWechatGuestVisit) {
        this.canWechatGuestVisit = canWechatGuestVisit;
    }

    public boolean isCanWechatGuestOperate() {
        return canWechatGuestOperate;
    }

    public void setCanWechatGuestOperate(boolean canWechatGuestOperate) {
        this.canWechatGuestOperate = canWechatGuestOperate;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MiniCircle && ((MiniCircle) obj).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int compareTo(MiniCircle another) {
        return id - another.id;
    }

}
