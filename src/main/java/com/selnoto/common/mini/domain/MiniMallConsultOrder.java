/*
 * Holds one inquiry about a mall service: who asked, through which page and entrance, which
 * merchant and service it concerns, and its follow-up status with creation and update times. All
 * of these are independent mutable fields.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

public class MiniMallConsultOrder implements Serializable {

	private static final long serialVersionUID = -7249249372443756730L;

	private int id;
	/**
	 * Null until set. The status is typed as the nested enum, unlike the String status held on the
	 * service itself.
	 */
	private ConsultOrderStatus status;
	private Date createTime;
	/**
	 * Merchant and service are held as separate references, and nothing checks that the service
	 * belongs to this merchant.
	 */
	private MiniMerchant merchant;
	private MiniMallService mallService;
	private String consultingPage;
	private String customerName;
	private String customerMobile;
	private String entrance;
	private String sourceRemark;
	private Date updateTime;

	// 咨询订单状态
	public enum ConsultOrderStatus {
		/**
		 * Java serialization writes enum constants by name, so renaming or removing a constant
		 * stops serialized orders that hold it from reading back; adding a constant keeps them
		 * readable.
		 */
		Normal, Test, Deal, FollowUp, TakenDown, GiveUp
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ConsultOrderStatus getStatus() {
		return status;
	}

	public void setStatus(ConsultOrderStatus status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public MiniMerchant getMerchant() {
		return merchant;
	}

	public void setMerchant(MiniMerchant merchant) {
		this.merchant = merchant;
	}

	public MiniMallService getMallService() {
		return mallService;
	}

	public void setMallService(MiniMallService mallService) {
		this.mallService = mallService;
	}

	public String getConsultingPage() {
		return consultingPage;
	}

	public void setConsultingPage(String consultingPage) {
		this.consultingPage = consultingPage;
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

	public String getEntrance() {
		return entrance;
	}

	public void setEntrance(String entrance) {
		this.entrance = entrance;
	}

	public String getSourceRemark() {
		return sourceRemark;
	}

	public void setSourceRemark(String sourceRemark) {
		this.sourceRemark = sourceRemark;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
