/*
 * Event that carries a list of guest groups, exposed as a public field.
 */
package com.selnoto.android.model.event;

import com.selnoto.common.mini.domain.MiniToolGuestGroup;

import java.util.List;

public class EventEditGuestGroup {
    public List<MiniToolGuestGroup> groups;

    public EventEditGuestGroup(List<MiniToolGuestGroup> groups){
        this.groups = groups;
    }
}
