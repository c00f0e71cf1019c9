/*
 * Models a pairing between two customers, identified by cid and loverCid. It holds each side's
 * name, head image file name and remark, visible and deleted flags, counters, a total cost, two
 * timestamps, one attached time record and a list of anniversaries. It is a mutable serializable
 * bean whose getters and setters pass values through unchanged. Counts such as recordCount,
 * myRecordCount and loverRecordCount are stored, not computed, so nothing here makes recordCount
 * equal the sum of the other two.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MiniTimeLover implements Serializable {

    private int id;

    /**
     * cid and loverCid name the two sides, and the paired fields below follow the same split:
     * customerName and customerLoverName, the two head image names, remark and loverRemark.
     */
    private int cid;

    private int loverCid;

    private String customerName;

    private String customerLoverName;

    private String customerHeadImageFileName;

    private String customerLoverHeadImageFileName;

    private String remark;

    private String loverRemark;

    private boolean visible;

    /**
     * Only a flag on the record; the class behaves the same whether it is true or false.
     */
    private boolean deleted;

    private int recordCount;

    private int myRecordCount;

    private int loverRecordCount;

    private int taskCount;

    /**
     * Declared long rather than int, so summed costs far above 2,147,483,647, where an int would
     * overflow to a negative number, still fit.
     */
    private long totalCost;

    /**
     * A separate int that is not updated when the anniversaries list changes.
     */
    private int anniversaryCount;

    /**
     * Neither timestamp is filled here; the getters return the stored Date object itself, so a
     * caller that changes it changes this record.
     */
    private Date updateTime;

    private Date createTime;

    /**
     * A single record, not a list, and null until set.
     */
    private MiniTimeRecord timeRecord;

    private List<MiniTimeLoverAnniversary> anniversaries;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getLoverCid() {
        return loverCid;
    }

    public void setLoverCid(int loverCid) {
        this.loverCid = loverCid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLoverRemark() {
        return loverRemark;
    }

    public void setLoverRemark(String loverRemark) {
        this.loverRemark = loverRemark;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public long getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(long totalCost) {
        this.totalCost = totalCost;
    }

    public int getAnniversaryCount() {
        return anniversaryCount;
    }

    public void setAnniversaryCount(int anniversaryCount) {
        this.anniversaryCount = anniversaryCount;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerLoverName() {
        return customerLoverName;
    }

    public void setCustomerLoverName(String customerLoverName) {
        this.customerLoverName = customerLoverName;
    }

    public String getCustomerHeadImageFileName() {
        return customerHeadImageFileName;
    }

    public void setCustomerHeadImageFileName(String customerHeadImageFileName) {
        this.customerHeadImageFileName = customerHeadImageFileName;
    }

    public String getCustomerLoverHeadImageFileName() {
        return customerLoverHeadImageFileName;
    }

    public void setCustomerLoverHeadImageFileName(String customerLoverHeadImageFileName) {
        this.customerLoverHeadImageFileName = customerLoverHeadImageFileName;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public MiniTimeRecord getTimeRecord() {
        return timeRecord;
    }

    public void setTimeRecord(MiniTimeRecord timeRecord) {
        this.timeRecord = timeRecord;
    }

    public int getMyRecordCount() {
        return myRecordCount;
    }

    public void setMyRecordCount(int myRecordCount) {
        this.myRecordCount = myRecordCount;
    }

    public int getLoverRecordCount() {
        return loverRecordCount;
    }

    public void setLoverRecordCount(int loverRecordCount) {
        this.loverRecordCount = loverRecordCount;
    }

    public List<MiniTimeLoverAnniversary> getAnniversaries() {
        return anniversaries;
    }

    public void setAnniversaries(List<MiniTimeLoverAnniversary> anniversaries) {
        this.anniversaries = anniversaries;
    }
}
