/*
 * Groups a list of music entries under a tag and its tagCN label. A group is built either empty,
 * through the no-argument constructor and setters, or all at once through the three-argument
 * constructor. The list passed in is stored as the same reference, not copied, so later changes to
 * it show in the group.
 */
package com.selnoto.common.mini.domain;

import java.util.List;

public class MiniWechatInvitationMusicGroup {

    private String tag;
    private String tagCN;
    private List<MiniWechatInvitationMusic> musics;

    /**
     * Leaves all three fields null until the setters are called.
     */
    public MiniWechatInvitationMusicGroup() {

    }

    public MiniWechatInvitationMusicGroup(String tag, String tagCN, List<MiniWechatInvitationMusic> musics) {
        this.tag = tag;
        this.tagCN = tagCN;
        this.musics = musics;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTagCN() {
        return tagCN;
    }

    public void setTagCN(String tagCN) {
        this.tagCN = tagCN;
    }

    public List<MiniWechatInvitationMusic> getMusics() {
        return musics;
    }

    public void setMusics(List<MiniWechatInvitationMusic> musics) {
        this.musics = musics;
    }
}
