/*
 * Describes one message from a sender customer to a receiver customer, tagged with a Type of
 * comment, up or task, and optionally pointing at a related product by enum and id. It is a
 * mutable serializable bean with pass-through accessors. senderCustomer is a nested object kept
 * apart from senderCid, and content carries the message text.
 */
package com.selnoto.common.mini.domain;

import com.selnoto.common.mini.enumconst.MiniTimeProductEnum;

import java.io.Serializable;
import java.util.Date;

public class MiniTimeMessage implements Serializable {

    private int id;

    private int receiverCid;

    /**
     * Null until set, because the field is an enum reference rather than a primitive.
     */
    private Type type;

    private int senderCid;

    /**
     * 关联的产品
     */
    private MiniTimeProductEnum relatedProduct;

    /**
     * 关联的产品id
     */
    private int relatedProductId;

    /**
     * 是否读取
     */
    private int read;

    /**
     * 创建时间
     */
    private Date createTime;

    private MiniCustomer senderCustomer;

    private String content;

    /**
     * The constant names are lowercase, so Type.valueOf and name() use them exactly; text parsed
     * into this type must read comment, up or task in that case.
     */
    public enum Type {
        comment, up, task
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getReceiverCid() {
        return receiverCid;
    }

    public void setReceiverCid(int receiverCid) {
        this.receiverCid = receiverCid;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getSenderCid() {
        return senderCid;
    }

    public void setSenderCid(int senderCid) {
        this.senderCid = senderCid;
    }

    public MiniTimeProductEnum getRelatedProduct() {
        return relatedProduct;
    }

    public void setRelatedProduct(MiniTimeProductEnum relatedProduct) {
        this.relatedProduct = relatedProduct;
    }

    public int getRelatedProductId() {
        return relatedProductId;
    }

    public void setRelatedProductId(int relatedProductId) {
        this.relatedProductId = relatedProductId;
    }

    /**
     * read is an int, not a boolean, so any number can be stored, and the class attaches no
     * meaning to particular values.
     */
    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Set separately from senderCid, and the two are not checked against each other.
     */
    public MiniCustomer getSenderCustomer() {
        return senderCustomer;
    }

    public void setSenderCustomer(MiniCustomer senderCustomer) {
        this.senderCustomer = senderCustomer;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
