/*
 * Models one guest-work album for a trip city, keyed by year, month and issue number, with a
 * cover, an image group, counters, a taken-down flag and its image list. The accessors only store
 * and return fields. nextId is a plain field that callers fill in; this class never works it out.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape, and adding or
 * removing a field changes it.
 */
public class MiniPhotoTripGuestWork implements Serializable {

	private int id;

	private String name;
	/**
	 * 跟拍城市ID
	 */
	private int tripCityId;

	/**
	 * 跟拍城市名称
	 */
	private String tripCityName;

	/**
	 * 跟拍城市代码
	 */
	private String tripCityCode;

	/**
	 * 该专辑对应的年份
	 */
	private int year;

	/**
	 * 该专辑对应的月份
	 */
	private int month;

	/**
	 * 第几期
	 */
	private int issueNumber;
	/**
	 * 封面图片
	 */
	private String coverImgFileName;

	/**
	 * 组图ID
	 */
	private int imageGroupId;

	/**
	 * 图片数量
	 */
	private int imageCount;

	/**
	 * 浏览次数
	 */
	private int viewCount;

	/**
	 * 下线
	 */
	private boolean takenDown;

	/**
	 * 上传时间
	 */
	private Date createTime;

	/**
	 * Null until set; it is held by reference, not copied.
	 */
	private List<MiniImage> images;

	/**
	 * Defaults to 0 when never set, which callers see as the same value as a real id of 0.
	 */
	private int nextId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTripCityId() {
		return tripCityId;
	}

	public void setTripCityId(int tripCityId) {
		this.tripCityId = tripCityId;
	}

	public String getTripCityName() {
		return tripCityName;
	}

	public void setTripCityName(String tripCityName) {
		this.tripCityName = tripCityName;
	}

	public String getTripCityCode() {
		return tripCityCode;
	}

	public void setTripCityCode(String tripCityCode) {
		this.tripCityCode = tripCityCode;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getIssueNumber() {
		return issueNumber;
	}

	public void setIssueNumber(int issueNumber) {
		this.issueNumber = issueNumber;
	}

	public String getCoverImgFileName() {
		return coverImgFileName;
	}

	public void setCoverImgFileName(String coverImgFileName) {
		this.coverImgFileName = coverImgFileName;
	}

	public int getImageGroupId() {
		return imageGroupId;
	}

	public void setImageGroupId(int imageGroupId) {
		this.imageGroupId = imageGroupId;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public boolean isTakenDown() {
		return takenDown;
	}

	public void setTakenDown(boolean takenDown) {
		this.takenDown = takenDown;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public List<MiniImage> getImages() {
		return images;
	}

	public void setImages(List<MiniImage> images) {
		this.images = images;
	}

	public int getNextId() {
		return nextId;
	}

	public void setNextId(int nextId) {
		this.nextId = nextId;
	}
}
