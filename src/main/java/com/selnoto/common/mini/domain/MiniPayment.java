package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniPayment implements Serializable {

    public static enum PaymentChannel {
        alipay, weixin
    }

    private String subject;
    private Date payTime;
    private Date createTime;
    private int totalFee;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Date getPayTime() {
        return payTime;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

}
