/*
 * Holds one notification inside a circle as a serializable bean. senderCid and receiverCid give
 * the customers at each end, and postId and circleId give the related post and circle, each as an
 * int key. miniCustomer, miniCirclePost and miniCircle can carry the loaded objects for those
 * keys, but no code here keeps a key and its object in step. type picks the kind of event, and
 * read starts as false.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniCircleMessage implements Serializable {
    private static final long serialVersionUID = 3858321101709724860L;

    /**
     * A null type is allowed, since nothing here sets a default. Reordering these constants
     * changes their ordinal() values.
     */
    public static enum CircleMessageType {
        post, // 发帖了
        member, // 成员变动
        comment, // 回复帖
        up, // 赞
        remind // 提醒
    }

    private int id;
    private int senderCid;
    private int receiverCid;
    private int postId;
    private int circleId;
    private CircleMessageType type;
    private String name;
    private String content;
    /**
     * A plain flag that starts false on a new instance; setRead stores whatever it is given.
     */
    private boolean read;
    /**
     * The setter keeps the caller's Date reference without copying, so a later change to that Date
     * changes this message's createTime too.
     */
    private Date createTime;

    /**
     * Serializing the message also writes these objects, so their runtime types must be
     * serializable, or writeObject throws NotSerializableException.
     */
    private MiniCustomer miniCustomer;
    private MiniCirclePost miniCirclePost;
    private MiniCircle miniCircle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSenderCid() {
        return senderCid;
    }

    public void setSenderCid(int senderCid) {
        this.senderCid = senderCid;
    }

    public int getReceiverCid() {
        return receiverCid;
    }

    public void setReceiverCid(int receiverCid) {
        this.receiverCid = receiverCid;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public CircleMessageType getType() {
        return type;
    }

    public void setType(CircleMessageType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public MiniCustomer getMiniCustomer() {
        return miniCustomer;
    }

    public void setMiniCustomer(MiniCustomer miniCustomer) {
        this.miniCustomer = miniCustomer;
    }

    public MiniCirclePost getMiniCirclePost() {
        return miniCirclePost;
    }

    public void setMiniCirclePost(MiniCirclePost miniCirclePost) {
        this.miniCirclePost = miniCirclePost;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public MiniCircle getMiniCircle() {
        return miniCircle;
    }

    public void setMiniCircle(MiniCircle miniCircle) {
        this.miniCircle = miniCircle;
    }

}
