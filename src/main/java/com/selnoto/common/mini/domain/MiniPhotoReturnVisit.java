/*
 * Holds one set of follow-up ratings tied to a follow order, with a grade for each of ten roles,
 * exposed through plain getters and setters that store and return values unchanged.
 */
package com.selnoto.common.mini.domain;

public class MiniPhotoReturnVisit {

	private int id;
	/**
	 * Plain int, so an unset follow order id reads as 0 rather than null.
	 */
	private int followOrderId;
	/**
	 * Each grade is a boxed Integer, so an unrated role stays null; unboxing a null grade into an
	 * int, for example in arithmetic, throws NullPointerException.
	 */
	private Integer consultantGrade;
	private Integer customerServiceGrade;
	private Integer dresserGrade;
	private Integer photographerGrade;
	private Integer digitalGrade;
	private Integer makeUpArtistGrade;
	private Integer photographerAssistantGrade;
	private Integer planningCaseGrade;
	private Integer plannerGrade;
	private Integer selectorGrade;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFollowOrderId() {
		return followOrderId;
	}

	public void setFollowOrderId(int followOrderId) {
		this.followOrderId = followOrderId;
	}

	/**
	 * Returns null when the grade was never set; nothing here supplies a default.
	 */
	public Integer getConsultantGrade() {
		return consultantGrade;
	}

	/**
	 * Accepts any Integer, including null and negative values; no range is enforced.
	 */
	public void setConsultantGrade(Integer consultantGrade) {
		this.consultantGrade = consultantGrade;
	}

	public Integer getCustomerServiceGrade() {
		return customerServiceGrade;
	}

	public void setCustomerServiceGrade(Integer customerServiceGrade) {
		this.customerServiceGrade = customerServiceGrade;
	}

	public Integer getDresserGrade() {
		return dresserGrade;
	}

	public void setDresserGrade(Integer dresserGrade) {
		this.dresserGrade = dresserGrade;
	}

	public Integer getPhotographerGrade() {
		return photographerGrade;
	}

	public void setPhotographerGrade(Integer photographerGrade) {
		this.photographerGrade = photographerGrade;
	}

	public Integer getDigitalGrade() {
		return digitalGrade;
	}

	public void setDigitalGrade(Integer digitalGrade) {
		this.digitalGrade = digitalGrade;
	}

	public Integer getMakeUpArtistGrade() {
		return makeUpArtistGrade;
	}

	public void setMakeUpArtistGrade(Integer makeUpArtistGrade) {
		this.makeUpArtistGrade = makeUpArtistGrade;
	}

	public Integer getPhotographerAssistantGrade() {
		return photographerAssistantGrade;
	}

	public void setPhotographerAssistantGrade(Integer photographerAssistantGrade) {
		this.photographerAssistantGrade = photographerAssistantGrade;
	}

	public Integer getPlanningCaseGrade() {
		return planningCaseGrade;
	}

	public void setPlanningCaseGrade(Integer planningCaseGrade) {
		this.planningCaseGrade = planningCaseGrade;
	}

	public Integer getPlannerGrade() {
		return plannerGrade;
	}

	public void setPlannerGrade(Integer plannerGrade) {
		this.plannerGrade = plannerGrade;
	}

	public Integer getSelectorGrade() {
		return selectorGrade;
	}

	public void setSelectorGrade(Integer selectorGrade) {
		this.selectorGrade = selectorGrade;
	}
}
