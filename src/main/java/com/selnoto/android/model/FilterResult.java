/*
 * Records a filter selection: four boolean toggles, an index plus label for area, business, hotel
 * type and tag, and an index plus min and max bounds for price and for table. The constructor
 * calls initResult, which resets the toggles and the six indexes but leaves the labels and bounds
 * as they were. Everything else is plain getters and setters, and the class implements
 * Serializable with a fixed serialVersionUID.
 */
package com.selnoto.android.model;

import java.io.Serializable;

public class FilterResult implements Serializable {

	/**
	 * A fixed ID keeps serialized forms readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6102169254035033635L;

	private boolean ovreall;
	private boolean gift;
	private boolean activity;
	private boolean groupbuying;

	/**
	 * Each index sits beside its label string, and the setters update them separately, so keeping
	 * the two consistent is up to the caller.
	 */
	private int areaIndex;
	private String area;

	private int businessIndex;
	private String business;

	private int hotelTypeIndex;
	private String hotelType;

	private int tagIndex;
	private String tag;

	/**
	 * priceIndex pairs with minPrice and maxPrice; the bounds change only through their own
	 * setters.
	 */
	private int priceIndex;
	private int maxPrice;
	private int minPrice;

	/**
	 * tableIndex pairs with minTable and maxTable in the same way as the price fields.
	 */
	private int tableIndex;
	private int minTable;
	private int maxTable;

	public FilterResult() {
		initResult();
	}

	/**
	 * Sets the four flags to false and every index to 0; area, business, hotelType, tag and the
	 * price and table bounds keep their values, so a caller reusing an instance must clear those
	 * itself.
	 */
	public void initResult() {
		this.ovreall = false;
		this.gift = false;
		this.activity = false;
		this.groupbuying = false;
		this.areaIndex = 0;
		this.businessIndex = 0;
		this.hotelTypeIndex = 0;
		this.tagIndex = 0;
		this.priceIndex = 0;
		this.tableIndex = 0;
	}

	public boolean isOvreall() {
		return ovreall;
	}

	public void setOvreall(boolean ovreall) {
		this.ovreall = ovreall;
	}

	public boolean isGift() {
		return gift;
	}

	public void setGift(boolean gift) {
		this.gift = gift;
	}

	public boolean isActivity() {
		return activity;
	}

	public void setActivity(boolean activity) {
		this.activity = activity;
	}

	public boolean isGroupbuying() {
		return groupbuying;
	}

	public void setGroupbuying(boolean groupbuying) {
		this.groupbuying = groupbuying;
	}

	public int getAreaIndex() {
		return areaIndex;
	}

	public void setAreaIndex(int areaIndex) {
		this.areaIndex = areaIndex;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getBusinessIndex() {
		return businessIndex;
	}

	public void setBusinessIndex(int businessIndex) {
		this.businessIndex = businessIndex;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public int getHotelTypeIndex() {
		return hotelTypeIndex;
	}

	public void setHotelTypeIndex(int hotelTypeIndex) {
		this.hotelTypeIndex = hotelTypeIndex;
	}

	public String getHotelType() {
		return hotelType;
	}

	public void setHotelType(String hotelType) {
		this.hotelType = hotelType;
	}

	public int getTagIndex() {
		return tagIndex;
	}

	public void setTagIndex(int tagIndex) {
		this.tagIndex = tagIndex;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getTableIndex() {
		return tableIndex;
	}

	public void setTableIndex(int tableIndex) {
		this.tableIndex = tableIndex;
	}

	public int getPriceIndex() {
		return priceIndex;
	}

	public void setPriceIndex(int priceIndex) {
		this.priceIndex = priceIndex;
	}

	public int getMaxTable() {
		return maxTable;
	}

	public void setMaxTable(int maxTable) {
		this.maxTable = maxTable;
	}

	public int getMinTable() {
		return minTable;
	}

	public void setMinTable(int minTable) {
		this.minTable = minTable;
	}

	public int getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}

	public int getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

}
