package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniWechatInvitation implements Serializable {

    private String coverImgFileName;
    private String imgFileName4CoverPage;
    private List<MiniWechatInvitationPage> pages;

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

    public List<MiniWechatInvitationPage> getPages() {
        return pages;
    }

    public void setPages(List<MiniWechatInvitationPage> pages) {
        this.pages = pages;
    }

}
