/*
 * Carries one order's selections as a mutable, serializable JavaBean: dates, table-count and
 * per-table price ranges, location, status and source labels, and interested-hotel ids alongside a
 * MiniHotel reference. Each attribute has a plain getter and setter with no validation or
 * cross-field logic, so keeping related fields consistent is left to the callers that fill it.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable but, unlike the merchant order, not Cloneable, so Object.clone on it throws
 * CloneNotSupportedException.
 */
public class MiniOrder implements Serializable  {
   
	/**
	 * Fixed version id; changing it makes previously serialized orders fail to deserialize.
	 */
	private static final long serialVersionUID = 7704229999135624563L;
	
	private int id;
	private int cid;
	/**
	 * Both the Date and the string day are kept; nothing here keeps them in step, and the Date is
	 * shared by reference with whoever set it.
	 */
	private Date chosenDate;
	private String chosenGoodDay;
	/**
	 * Each min/max pair is stored independently and defaults to 0; nothing here checks that min
	 * stays at or below max, so min 20 with max 10 is kept as set.
	 */
	private int minTableCount;
	private int maxTableCount;
	private int minPricePerTable;
	private int maxPricePerTable;
	private String chosenCity;
	private String chosenDistrict;
	private String chosenOtherBusinessArea;
	private String status;
	private String entrance;
	private String source;
	private Date createTime;
	
	/**
	 * Kept separately from interestHotel below; setting one never updates the other.
	 */
	private String interestedHotelName;
	
	/**
	 * Four int slots rather than a list; an unused slot reads 0, the same as an id of 0.
	 */
	private int interestedHotelId1;
	private int interestedHotelId2;
	
	private int interestedHotelId3;
	private int interestedHotelId4;

    private String sourceCategory;

    /**
     * Serializing a MiniOrder also writes this referenced object, so a non-null value must be
     * Serializable or writeObject throws NotSerializableException.
     */
    private MiniHotel interestHotel;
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
	public Date getChosenDate() {
		return chosenDate;
	}
	public void setChosenDate(Date chosenDate) {
		this.chosenDate = chosenDate;
	}
	public String getChosenGoodDay() {
		return chosenGoodDay;
	}
	public void setChosenGoodDay(String chosenGoodDay) {
		this.chosenGoodDay = chosenGoodDay;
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
	public String getChosenCity() {
		return chosenCity;
	}
	public void setChosenCity(String chosenCity) {
		this.chosenCity = chosenCity;
	}
	public String getChosenDistrict() {
		return chosenDistrict;
	}
	public void setChosenDistrict(String chosenDistrict) {
		this.chosenDistrict = chosenDistrict;
	}
	public String getChosenOtherBusinessArea() {
		return chosenOtherBusinessArea;
	}
	public void setChosenOtherBusinessArea(String chosenOtherBusinessArea) {
		this.chosenOtherBusinessArea = chosenOtherBusinessArea;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getEntrance() {
		return entrance;
	}
	public void setEntrance(String entrance) {
		this.entrance = entrance;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getInterestedHotelName() {
		return interestedHotelName;
	}
	public void setInterestedHotelName(String interestedHotelName) {
		this.interestedHotelName = interestedHotelName;
	}
	public int getInterestedHotelId1() {
		return interestedHotelId1;
	}
	public void setInterestedHotelId1(int interestedHotelId1) {
		this.interestedHotelId1 = interestedHotelId1;
	}
	public int getInterestedHotelId2() {
		return interestedHotelId2;
	}
	public void setInterestedHotelId2(int interestedHotelId2) {
		this.interestedHotelId2 = interestedHotelId2;
	}
	public int getInterestedHotelId3() {
		return interestedHotelId3;
	}
	public void setInterestedHotelId3(int interestedHotelId3) {
		this.interestedHotelId3 = interestedHotelId3;
	}
	public int getInterestedHotelId4() {
		return interestedHotelId4;
	}
	public void setInterestedHotelId4(int interestedHotelId4) {
		this.interestedHotelId4 = interestedHotelId4;
	}

    public MiniHotel getInterestHotel() {
        return interestHotel;
    }

    public void setInterestHotel(MiniHotel interestHotel) {
        this.interestHotel = interestHotel;
    }

    public String getSourceCategory() {
        return sourceCategory;
    }

    public void setSourceCategory(String sourceCategory) {
        this.sourceCategory = sourceCategory;
    }
}
