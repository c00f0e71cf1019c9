package com.selnoto.android.model.invitation;

import java.util.List;

public class InvitationMusicGroup {

    private List<InvitationMusic> musics;
    private String tagCN;
    private String tag;

    public List<InvitationMusic> getMusics() {
        return musics;
    }

    public void setMusics(List<InvitationMusic> musics) {
        this.musics = musics;
    }

    public String getTagCN() {
        return tagCN;
    }

    public void setTagCN(String tagCN) {
        this.tagCN = tagCN;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
