package com.selnoto.android.model.invitation;

import java.util.Date;
import java.util.List;

public class Invitation {

    private List<InvitationPage> pages;
    private String theme;
    private int id;
    private String coverImgFileName;
    private String imgFileName4CoverPage;
    private String bride;
    private String bridegroom;
    private Date weddingTime;
    private String hotel;
    private boolean closeAttendanceStatistics;
    private String contactNameA;
    private String contactNameB;
    private int musicId;
    private InvitationMusic music;
    private String contactMobileA;
    private String contactMobileB;
    private String title;
    private int updateVersion;
    private int guestCount;
    private int commentCount;
    private boolean hasNewGuest;
    private boolean hasNewComment;
    private String loading;
    private boolean mobileRequired;

    public List<InvitationPage> getPages() {
        return pages;
    }

    public void setPages(List<InvitationPage> pages) {
        this.pages = pages;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCoverImgFileName() {
        return coverImgFileName;
    }

    public void setCoverImgFileName(String coverImgFileName) {
        this.coverImgFileName = coverImgFileName;
    }

    public String getImgFileName4CoverPage() {
        return imgFileName4CoverPage;
    }

    public void setImgFileName4CoverPage(String imgFileName4CoverPage) {
        this.imgFileName4CoverPage = imgFileName4CoverPage;
    }

    public String getBride() {
        return bride;
    }

    public void setBride(String bride) {
        this.bride = bride;
    }

    public String getBridegroom() {
        return bridegroom;
    }

    public void setBridegroom(String bridegroom) {
        this.bridegroom = bridegroom;
    }

    public Date getWeddingTime() {
        return weddingTime;
    }

    public void setWeddingTime(Date weddingTime) {
        this.weddingTime = weddingTime;
    }

    public String getHotel() {
        return hotel;
    }

    public void setHotel(String hotel) {
        this.hotel = hotel;
    }

    public boolean isCloseAttendanceStatistics() {
        return closeAttendanceStatistics;
    }

    public void setCloseAttendanceStatistics(boolean closeAttendanceStatistics) {
        this.closeAttendanceStatistics = closeAttendanceStatistics;
    }

    public String getContactNameA() {
        return contactNameA;
    }

    public void setContactNameA(String contactNameA) {
        this.contactNameA = contactNameA;
    }

    public String getContactNameB() {
        return contactNameB;
    }

    public void setContactNameB(String contactNameB) {
        this.contactNameB = contactNameB;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public InvitationMusic getMusic() {
        return music;
    }

    public void setMusic(InvitationMusic music) {
        this.music = music;
    }

    public String getContactMobileA() {
        return contactMobileA;
    }

    public void setContactMobileA(String contactMobileA) {
        this.contactMobileA = contactMobileA;
    }

    public String getContactMobileB() {
        return contactMobileB;
    }

    public void setContactMobileB(String contactMobileB) {
        this.contactMobileB = contactMobileB;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(int updateVersion) {
        this.updateVersion = updateVersion;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public void setGuestCount(int guestCount) {
        this.guestCount = guestCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isHasNewGuest() {
        return hasNewGuest;
    }

    public void setHasNewGuest(boolean hasNewGuest) {
        this.hasNewGuest = hasNewGuest;
    }

    public boolean isHasNewComment() {
        return hasNewComment;
    }

    public void setHasNewComment(boolean hasNewComment) {
        this.hasNewComment = hasNewComment;
    }

    public String getLoading() {
        return loading;
    }

    public void setLoading(String loading) {
        this.loading = loading;
    }

    public boolean isMobileRequired() {
        return mobileRequired;
    }

    public void setMobileRequired(boolean mobileRequired) {
        this.mobileRequired = mobileRequired;
    }

}
