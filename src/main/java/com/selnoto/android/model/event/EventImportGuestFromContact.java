/*
 * Event that carries the guest members imported from contacts, held in a public list.
 */
package com.selnoto.android.model.event;

import com.selnoto.common.mini.domain.MiniToolGuestMember;

import java.util.List;

public class EventImportGuestFromContact {
    public List<MiniToolGuestMember> guests;

    public EventImportGuestFromContact(List<MiniToolGuestMember> guests){
        this.guests = guests;
    }
}
