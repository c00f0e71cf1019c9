/*
 * Describes one guest table with a capacity, a sequence number, a member count and a list of guest
 * members, and supports copying through clone. clone gives the copy its own list holding the same
 * member objects. Adding or removing members on the copy leaves the original's list unchanged,
 * while edits to a shared member show in both.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiniToolGuestTable implements Serializable, Cloneable {

    private int id;
    private String remark;
    /**
     * capacity and guestMemberCount are stored apart from guestMembers, and nothing here checks
     * that the count matches the list size or stays within capacity.
     */
    private int capacity;
    private int sequence;
    private int guestMemberCount;
    private List<MiniToolGuestMember> guestMembers;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public List<MiniToolGuestMember> getGuestMembers() {
        return guestMembers;
    }

    public void setGuestMembers(List<MiniToolGuestMember> guestMembers) {
        this.guestMembers = guestMembers;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getGuestMemberCount() {
        return guestMemberCount;
    }

    public void setGuestMemberCount(int guestMemberCount) {
        this.guestMemberCount = guestMemberCount;
    }

    @Override
    public MiniToolGuestTable clone() {
        try {
            // Object.clone copies every field shallowly, so at this point the clone still shares
            // the original's list.
            MiniToolGuestTable clone = (MiniToolGuestTable) super.clone();
            List<MiniToolGuestMember> clonedMembers =
                    clone.getGuestMembers() == null ? null : new ArrayList<>(clone.getGuestMembers());
            clone.setGuestMembers(clonedMembers);
            return clone;
        } catch (CloneNotSupportedException e) {
            // Because the class implements Cloneable, super.clone does not throw here; this branch
            // returns a blank table rather than propagating the checked exception.
            return new MiniToolGuestTable();
        }
    }
}
