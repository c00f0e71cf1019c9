/*
 * Carries one hotel comment as a mutable, serializable bean: identifiers, display text, four
 * separate ratings, a numeric grade and attached images. Each field has its own accessor pair and
 * there is no logic across fields. Callers fill it field by field, and nothing here derives one
 * value from another or checks that related values agree.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MiniHotelComment implements Serializable {

	/**
	 * Fixed so that serialized comments stay readable after compatible edits; changing it makes
	 * comments serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -2942254376496760673L;

	private int id;
	private int cid;
	/**
	 * Kept alongside the hotel reference below, and the setters update each one on its own, so a
	 * caller that sets one must also set the other if both are read.
	 */
	private int hotelId;
	private MiniHotel hotel;
	private String showName;
	private String content;
	private MiniCommentRating rating;
	private int upCount;
	private String source;
	private Date createTime;
	private String headImageFileName;
	/**
	 * Stored as given and not computed from the four rating fields, so a caller that sets ratings
	 * must set this as well.
	 */
	private double totalGrade;
	/**
	 * Reads 0 until set, like every int field here, so a stored 0 cannot be told apart from an
	 * unset value.
	 */
	private int imageGroupId;

	private MiniCommentRating environmentRating;
	private MiniCommentRating foodRating;
	private MiniCommentRating serviceRating;

	/**
	 * The setter keeps the caller's list reference, so later changes to that list show through
	 * getImages.
	 */
	private List<MiniImage> images;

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

	public int getHotelId() {
		return hotelId;
	}

	public void setHotelId(int hotelId) {
		this.hotelId = hotelId;
	}

	public MiniHotel getHotel() {
		return hotel;
	}

	public void setHotel(MiniHotel hotel) {
		this.hotel = hotel;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public MiniCommentRating getRating() {
		return rating;
	}

	public void setRating(MiniCommentRating rating) {
		this.rating = rating;
	}

	public int getUpCount() {
		return upCount;
	}

	public void setUpCount(int upCount) {
		this.upCount = upCount;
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

	public String getHeadImageFileName() {
		return headImageFileName;
	}

	public int getImageGroupId() {
		return imageGroupId;
	}

	public void setImageGroupId(int imageGroupId) {
		this.imageGroupId = imageGroupId;
	}

	public void setHeadImageFileName(String headImageFileName) {
		this.headImageFileName = headImageFileName;
	}

	public double getTotalGrade() {
		return totalGrade;
	}

	public void setTotalGrade(double totalGrade) {
		this.totalGrade = totalGrade;
	}

	public MiniCommentRating getEnvironmentRating() {
		return environmentRating;
	}

	public void setEnvironmentRating(MiniCommentRating environmentRating) {
		this.environmentRating = environmentRating;
	}

	public MiniCommentRating getFoodRating() {
		return foodRating;
	}

	public void setFoodRating(MiniCommentRating foodRating) {
		this.foodRating = foodRating;
	}

	public MiniCommentRating getServiceRating() {
		return serviceRating;
	}

	public void setServiceRating(MiniCommentRating serviceRating) {
		this.serviceRating = serviceRating;
	}

	public List<MiniImage> getImages() {
		return images;
	}

	public void setImages(List<MiniImage> images) {
		this.images = images;
	}

}
