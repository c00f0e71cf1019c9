/*
 * Holds a named project with a creator, a partner, a full member list, a memberId and a list of
 * tool names as strings. The class is marked deprecated, so compilers warn at each use. The
 * memberId accessors are spelled getMemberid and setMemberid, so bean-based tools derive the
 * property name memberid from them.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class MiniToolProject implements Serializable {

    private int id;
    private String name;
    private int memberId;
    private MiniToolProjectMember creator;
    private MiniToolProjectMember partner;
    private List<MiniToolProjectMember> members;
    /**
     * Package-private, unlike the other fields, so classes in this package can read and write it
     * directly as well as through the accessors.
     */
    List<String> toolEnums;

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

    public List<String> getToolEnums() {
        return toolEnums;
    }

    public void setToolEnums(List<String> toolEnums) {
        this.toolEnums = toolEnums;
    }

    public int getMemberid() {
        return memberId;
    }

    public void setMemberid(int memberId) {
        this.memberId = memberId;
    }

    public MiniToolProjectMember getCreator() {
        return creator;
    }

    public void setCreator(MiniToolProjectMember creator) {
        this.creator = creator;
    }

    public MiniToolProjectMember getPartner() {
        return partner;
    }

    public void setPartner(MiniToolProjectMember partner) {
        this.partner = partner;
    }

    public List<MiniToolProjectMember> getMembers() {
        return members;
    }

    public void setMembers(List<MiniToolProjectMember> members) {
        this.members = members;
    }

}
