package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MiniWechatInvitationComment implements Serializable {

    private String headImgUrl;
    private String nickName;
    private String content;
    private List<MiniWechatInvitationHostReply> hostReplies;
    private int id;
    private boolean hidden;
    private boolean read;
    private Date createTime;

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<MiniWechatInvitationHostReply> getHostReplies() {
        return hostReplies;
    }

    public void setHostReplies(List<MiniWechatInvitationHostReply> hostReplies) {
        this.hostReplies = hostReplies;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MiniWechatInvitationComment && ((MiniWechatInvitationComment) obj).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
