package com.selnoto.android.model.event;

public class EventDeleteInvitation {

    private int invitationId;

    public EventDeleteInvitation(int invitationId) {
        this.invitationId = invitationId;
    }

    public int getInvitationId() {
        return invitationId;
    }
}
