package com.selnoto.android.model.invitation;

import java.util.List;

public class InvitationPage {

    private int id;
    private int sequence;
    private int invitationId;
    private String templateType;
    private String pageType;
    private String signatureFileName;
    private List<InvitationJigsawText> texts;
    private List<InvitationJigsawImage> images;
    private List<InvitationPageSticker> stickers;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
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

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getSignatureFileName() {
        return signatureFileName;
    }

    public void setSignatureFileName(String signatureFileName) {
        this.signatureFileName = signatureFileName;
    }

    public List<InvitationJigsawText> getTexts() {
        return texts;
    }

    public void setTexts(List<InvitationJigsawText> texts) {
        this.texts = texts;
    }

    public List<InvitationJigsawImage> getImages() {
        return images;
    }

    public void setImages(List<InvitationJigsawImage> images) {
        this.images = images;
    }

    public List<InvitationPageSticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<InvitationPageSticker> stickers) {
        this.stickers = stickers;
    }

}
