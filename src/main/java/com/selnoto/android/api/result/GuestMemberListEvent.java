/*
 * Holds a list of MiniToolGuestMember in a public field; the constructor keeps the given
 * reference, not a copy.
 */
package com.selnoto.android.api.result;

import com.selnoto.common.mini.domain.MiniToolGuestMember;

import java.util.List;

public class GuestMemberListEvent {

    public List<MiniToolGuestMember> guestMembers;

    public GuestMemberListEvent(List<MiniToolGuestMember> guestMembers) {
        this.guestMembers = guestMembers;
    }
}
