/*
 * Holds a list of MiniToolGuestGroup in a public field; the constructor keeps the given reference,
 * not a copy.
 */
package com.selnoto.android.api.result;

import com.selnoto.common.mini.domain.MiniToolGuestGroup;

import java.util.List;

public class GuestGroupListEvent {

    public List<MiniToolGuestGroup> guestGroups;

    public GuestGroupListEvent(List<MiniToolGuestGroup> guestGroups) {
        this.guestGroups = guestGroups;
    }

}
