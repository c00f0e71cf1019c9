/*
 * Records one hotel recommendation made for an order: when it was recommended, the customer's
 * contact details and wishes, and the hotel's later confirmation with agreed tables, prices,
 * deposit, wedding date and any reject reason. Every field is a plain slot with its own getter and
 * setter. None is computed from another, and no value is validated.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * Declares no serialVersionUID, so Java serialization derives one from the class shape. Adding,
 * removing or retyping a field changes that value and stops copies serialized earlier from reading
 * back.
 */
public class MiniHotelRecommendedOrder implements Serializable {

	/**
	 * Links this recommendation to its order by id and reads 0 until set, as every int field here
	 * does.
	 */
	private int orderId;
	// 推荐时间
	private Date recommendTime;
	// 意向审核
	private String confirmationStatus;
	// 意向审核桌数
	private int confirmationTableCount;
	// 意向审核预订金
	private double confirmationDeposit;
	// 意向审核桌单价
	private double confirmationPricePerTable;
	// 意向审核总价
	private double confirmationTotalPrice;
	// 意向审核-放弃意向的原因
	private String confirmationRejectReason;
	// 进度
	private String progress;
	// 客户姓名
	private String customerName;
	// 客户手机号码
	private String customerMobile;
	// 婚期
	private Date customerWeddingDate;
	// 最佳联系时间
	private String bestContactTime;
	/**
	 * The table-count range and the per-table price range are ints with no check that min is at
	 * most max, so a caller can store 25 and 20 and they read back unchanged.
	 */
	private int minTableCount;
	private int maxTableCount;
	/**
	 * These range prices are whole numbers while the confirmed prices above are doubles, so a
	 * confirmed 2999.5 has no exact counterpart in this range.
	 */
	private int minPricePerTable;
	private int maxPricePerTable;
	private boolean importantCustomer;
	private boolean visitStore;
	/**
	 * Changes only when a caller calls setUpdateTime; no other setter here touches it.
	 */
	private Date updateTime;
	/**
	 * Held apart from orderId, and nothing here ties the two together.
	 */
	private int confirmationId;
	// 最终确认订单的婚期
	private Date confirmationWeddingDate;
	// 婚宴时段
	private String primaryWeddingTime;
	// 微信号码
	private String customerWechat;

	public String getConfirmationStatus() {
		return confirmationStatus;
	}

	public void setConfirmationStatus(String confirmationStatus) {
		this.confirmationStatus = confirmationStatus;
	}

	public int getConfirmationTableCount() {
		return confirmationTableCount;
	}

	public void setConfirmationTableCount(int confirmationTableCount) {
		this.confirmationTableCount = confirmationTableCount;
	}

	public double getConfirmationPricePerTable() {
		return confirmationPricePerTable;
	}

	public void setConfirmationPricePerTable(double confirmationPricePerTable) {
		this.confirmationPricePerTable = confirmationPricePerTable;
	}

	public double getConfirmationTotalPrice() {
		return confirmationTotalPrice;
	}

	/**
	 * Stored as given, not derived: 20 tables at 3000.0 each give 60000.0 only if the caller
	 * computes that and passes it in. The deposit is independent in the same way.
	 */
	public void setConfirmationTotalPrice(double confirmationTotalPrice) {
		this.confirmationTotalPrice = confirmationTotalPrice;
	}

	public String getConfirmationRejectReason() {
		return confirmationRejectReason;
	}

	public void setConfirmationRejectReason(String confirmationRejectReason) {
		this.confirmationRejectReason = confirmationRejectReason;
	}

	public double getConfirmationDeposit() {
		return confirmationDeposit;
	}

	public void setConfirmationDeposit(double confirmationDeposit) {
		this.confirmationDeposit = confirmationDeposit;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerMobile() {
		return customerMobile;
	}

	public void setCustomerMobile(String customerMobile) {
		this.customerMobile = customerMobile;
	}

	public Date getCustomerWeddingDate() {
		return customerWeddingDate;
	}

	public void setCustomerWeddingDate(Date customerWeddingDate) {
		this.customerWeddingDate = customerWeddingDate;
	}

	public String getBestContactTime() {
		return bestContactTime;
	}

	public void setBestContactTime(String bestContactTime) {
		this.bestContactTime = bestContactTime;
	}

	public Date getRecommendTime() {
		return recommendTime;
	}

	public void setRecommendTime(Date recommendTime) {
		this.recommendTime = recommendTime;
	}

	public boolean isImportantCustomer() {
		return importantCustomer;
	}

	public void setImportantCustomer(boolean importantCustomer) {
		this.importantCustomer = importantCustomer;
	}

	public boolean isVisitStore() {
		return visitStore;
	}

	public void setVisitStore(boolean visitStore) {
		this.visitStore = visitStore;
	}

	public int getMinTableCount() {
		return minTableCount;
	}

	public void setMinTableCount(int minTableCount) {
		this.minTableCount = minTableCount;
	}

	public int getMaxTableCount() {
		return maxTableCount;
	}

	public void setMaxTableCount(int maxTableCount) {
		this.maxTableCount = maxTableCount;
	}

	public int getMinPricePerTable() {
		return minPricePerTable;
	}

	public void setMinPricePerTable(int minPricePerTable) {
		this.minPricePerTable = minPricePerTable;
	}

	public int getMaxPricePerTable() {
		return maxPricePerTable;
	}

	public void setMaxPricePerTable(int maxPricePerTable) {
		this.maxPricePerTable = maxPricePerTable;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public int getConfirmationId() {
		return confirmationId;
	}

	public void setConfirmationId(int confirmationId) {
		this.confirmationId = confirmationId;
	}

	public Date getConfirmationWeddingDate() {
		return confirmationWeddingDate;
	}

	/**
	 * Kept separate from customerWeddingDate, so the requested date and the confirmed date can
	 * differ and both stay readable.
	 */
	public void setConfirmationWeddingDate(Date confirmationWeddingDate) {
		this.confirmationWeddingDate = confirmationWeddingDate;
	}

	public String getPrimaryWeddingTime() {
		return primaryWeddingTime;
	}

	public void setPrimaryWeddingTime(String primaryWeddingTime) {
		this.primaryWeddingTime = primaryWeddingTime;
	}

	public String getCustomerWechat() {
		return customerWechat;
	}

	public void setCustomerWechat(String customerWechat) {
		this.customerWechat = customerWechat;
	}

}
