package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniWechatInvitationPage implements Serializable {

    private int id;
    private int invitationId;
    private String templateType;
    private List<MiniWechatInvitationJigsawText> texts;
    private List<MiniWechatInvitationJigsawImage> images;
    private String signatureFileName;
    private String pageType;
    private List<MiniWechatInvitationPageSticker> stickers;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(int invitationId) {
        this.invitationId = invitationId;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public List<MiniWechatInvitationJigsawText> getTexts() {
        return texts;
    }

    public void setTexts(List<MiniWechatInvitationJigsawText> texts) {
        this.texts = texts;
    }

    public List<MiniWechatInvitationJigsawImage> getImages() {
        return images;
    }

    public void setImages(List<MiniWechatInvitationJigsawImage> images) {
        this.images = images;
    }

    public String getSignatureFileName() {
        return signatureFileName;
    }

    public void setSignatureFileName(String signatureFileName) {
        this.signatureFileName = signatureFileName;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public List<MiniWechatInvitationPageSticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<MiniWechatInvitationPageSticker> stickers) {
        this.stickers = stickers;
    }

}
