/*
 * Extends the shared order type with a wedding-banquet hotel inquiry: one hotel of interest, a
 * free-text venue-viewing time and three candidate dates.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 婚宴酒店咨询订单
 */
public class MiniHotelConsultOrder extends MiniOrder implements Serializable {

	private static final long serialVersionUID = 7088594705202045279L;

	private MiniHotel interestedHotel1; // 感兴趣的酒店

	/**
	 * Held as text rather than a Date, so no format is enforced on it.
	 */
	private String watchVenueTime; // 看场时间
	/**
	 * The three dates are independent slots with no check on order or duplicates, and an unset
	 * slot is null.
	 */
	private Date chosenDate1;
	private Date chosenDate2;
	private Date chosenDate3;

	public Date getChosenDate3() {
		return chosenDate3;
	}

	public void setChosenDate3(Date chosenDate3) {
		this.chosenDate3 = chosenDate3;
	}

	public Date getChosenDate2() {
		return chosenDate2;
	}

	public void setChosenDate2(Date chosenDate2) {
		this.chosenDate2 = chosenDate2;
	}

	public Date getChosenDate1() {
		return chosenDate1;
	}

	public void setChosenDate1(Date chosenDate1) {
		this.chosenDate1 = chosenDate1;
	}

	public String getWatchVenueTime() {
		return watchVenueTime;
	}

	public void setWatchVenueTime(String watchVenueTime) {
		this.watchVenueTime = watchVenueTime;
	}

	public MiniHotel getInterestedHotel1() {
		return interestedHotel1;
	}

	public void setInterestedHotel1(MiniHotel interestedHotel1) {
		this.interestedHotel1 = interestedHotel1;
	}

}
