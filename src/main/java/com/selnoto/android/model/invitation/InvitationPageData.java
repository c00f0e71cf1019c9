package com.selnoto.android.model.invitation;

public class InvitationPageData {

    private InvitationPage page;
    private InvitationPageTemplate template;

    public InvitationPageData(InvitationPage page, InvitationPageTemplate template) {
        this.page = page;
        this.template = template;
    }

    public InvitationPage getPage() {
        return page;
    }

    public InvitationPageTemplate getTemplate() {
        return template;
    }

}
