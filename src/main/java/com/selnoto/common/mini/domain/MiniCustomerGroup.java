/*
 * Groups the members of one customer group: a single creator, an optional partner and a list of
 * friends, along with the group's name and wedding date. Two flags, requireTodoGuide and
 * requireNameEdit, start false and are stored as given. toolAuths holds a list of strings that
 * nothing here checks.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * No serialVersionUID is declared, so the serialization runtime computes one from the class shape,
 * and field changes alter it. The referenced members and lists must also be serializable for
 * writeObject to succeed.
 */
public class MiniCustomerGroup implements Serializable {

    private int id;
    private String name;
    private Date weddingDate; // 婚期
    private boolean requireTodoGuide;
    private boolean requireNameEdit;
    /**
     * creator and partner are single members and friends is a list, and nothing here checks that
     * one member is not in two of them.
     */
    private MiniCustomerGroupMember creator;
    private MiniCustomerGroupMember partner;// 另一半成员
    private List<MiniCustomerGroupMember> friends;// 好友成员列表
    /**
     * The list reference is stored and returned as given, so a caller that changes the list
     * changes this group's toolAuths too.
     */
    private List<String> toolAuths;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getWeddingDate() {
        return weddingDate;
    }

    public void setWeddingDate(Date weddingDate) {
        this.weddingDate = weddingDate;
    }

    public boolean isRequireTodoGuide() {
        return requireTodoGuide;
    }

    public void setRequireTodoGuide(boolean requireTodoGuide) {
        this.requireTodoGuide = requireTodoGuide;
    }

    public boolean isRequireNameEdit() {
        return requireNameEdit;
    }

    public void setRequireNameEdit(boolean requireNameEdit) {
        this.requireNameEdit = requireNameEdit;
    }

    public MiniCustomerGroupMember getCreator() {
        return creator;
    }

    public void setCreator(MiniCustomerGroupMember creator) {
        this.creator = creator;
    }

    public MiniCustomerGroupMember getPartner() {
        return partner;
    }

    public void setPartner(MiniCustomerGroupMember partner) {
        this.partner = partner;
    }

    public List<MiniCustomerGroupMember> getFriends() {
        return friends;
    }

    public void setFriends(List<MiniCustomerGroupMember> friends) {
        this.friends = friends;
    }

    public List<String> getToolAuths() {
        return toolAuths;
    }

    public void setToolAuths(List<String> toolAuths) {
        this.toolAuths = toolAuths;
    }

}
