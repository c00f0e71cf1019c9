/*
 * Describes one showcase work from a merchant: its type, cover, wedding details, credited service
 * providers, display media and listing state. The work type enum and the category field, typed as
 * MiniMallService.ServiceCategory, are stored separately.
 * MiniMallService.ServiceCategory.fromMerchantCategory accepts a work type's name, so a caller can
 * derive the category from the type, but nothing here does it. All fields are mutable and set
 * independently.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MiniMallWork implements Serializable {

	/**
	 * Fixed, so serialized works stay readable after compatible field changes; altering it breaks
	 * reading works serialized earlier.
	 */
	private static final long serialVersionUID = 2555745684888037982L;

	private int id;
	/**
	 * Null until set. The constant names are the exact strings that fromMerchantCategory tests, so
	 * WeddingFollowShot.name() maps to FollowShoot and WeddingMakeUp.name() maps to
	 * MakeupModelling.
	 */
	private WorkType workType; // 可取值:WeddingHost:主持人,WeddingMakeUp:新娘化妆,WeddingFollowShot:婚礼跟拍,WeddingCamera:婚礼摄像
	private String name;
	private String coverFileName;
	/**
	 * Stored beside coverFileName with no link between them, so each must be set on its own.
	 */
	private String coverFileUrl;
	private String description;
	private String weddingVenue;
	/**
	 * The wedding date, the venue and the credit strings below are free values; none is checked or
	 * derived.
	 */
	private Date weddingDate;
	private String weddingTheme;
	private String themeColor;
	private String weddingPhotography;
	private String weddingCamera;
	private String weddingHost;
	private String weddingMakeupModelling;
	private String weddingFloristry;
	private String filmingEquipment;
	private String weddingProgress;
	private int collectionNumber;

	/**
	 * Two parallel image lists, one of image objects and one of strings. Neither setter updates
	 * the other, so a caller that reads both must fill both.
	 */
	private List<MiniImage> displayImages;
	private List<String> displayImagesString;
	private MiniMerchant merchant;
	/**
	 * An int flag like the one on MiniMallService; it reads 0 until set.
	 */
	private int hasCollect;
	/**
	 * Independent of the two listing dates at the end: setting takenDown records no time, and
	 * setting a time does not change the flag.
	 */
	private boolean takenDown;
	/**
	 * Held apart from workType, so a work typed WeddingCamera keeps whatever category was last
	 * set, which may not be Video.
	 */
	private MiniMallService.ServiceCategory category;
	private String displayVideoUrl;
	private String displayVideoDescription;
	private Date takeUpTime;
	private Date takeDownTime;

	public enum WorkType {
		WeddingHost, WeddingMakeUp, WeddingFollowShot, WeddingCamera
	}

	public int getHasCollect() {
		return hasCollect;
	}

	public void setHasCollect(int hasCollect) {
		this.hasCollect = hasCollect;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public WorkType getWorkType() {
		return workType;
	}

	public void setWorkType(WorkType workType) {
		this.workType = workType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCoverFileName() {
		return coverFileName;
	}

	public void setCoverFileName(String coverFileName) {
		this.coverFileName = coverFileName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWeddingVenue() {
		return weddingVenue;
	}

	public void setWeddingVenue(String weddingVenue) {
		this.weddingVenue = weddingVenue;
	}

	public Date getWeddingDate() {
		return weddingDate;
	}

	public void setWeddingDate(Date weddingDate) {
		this.weddingDate = weddingDate;
	}

	public String getWeddingTheme() {
		return weddingTheme;
	}

	public void setWeddingTheme(String weddingTheme) {
		this.weddingTheme = weddingTheme;
	}

	public String getThemeColor() {
		return themeColor;
	}

	public void setThemeColor(String themeColor) {
		this.themeColor = themeColor;
	}

	public String getWeddingPhotography() {
		return weddingPhotography;
	}

	public void setWeddingPhotography(String weddingPhotography) {
		this.weddingPhotography = weddingPhotography;
	}

	public String getWeddingCamera() {
		return weddingCamera;
	}

	public void setWeddingCamera(String weddingCamera) {
		this.weddingCamera = weddingCamera;
	}

	public String getWeddingHost() {
		return weddingHost;
	}

	public void setWeddingHost(String weddingHost) {
		this.weddingHost = weddingHost;
	}

	public String getWeddingMakeupModelling() {
		return weddingMakeupModelling;
	}

	public void setWeddingMakeupModelling(String weddingMakeupModelling) {
		this.weddingMakeupModelling = weddingMakeupModelling;
	}

	public String getWeddingFloristry() {
		return weddingFloristry;
	}

	public void setWeddingFloristry(String weddingFloristry) {
		this.weddingFloristry = weddingFloristry;
	}

	public String getFilmingEquipment() {
		return filmingEquipment;
	}

	public void setFilmingEquipment(String filmingEquipment) {
		this.filmingEquipment = filmingEquipment;
	}

	public String getWeddingProgress() {
		return weddingProgress;
	}

	public void setWeddingProgress(String weddingProgress) {
		this.weddingProgress = weddingProgress;
	}

	public int getCollectionNumber() {
		return collectionNumber;
	}

	public void setCollectionNumber(int collectionNumber) {
		this.collectionNumber = collectionNumber;
	}

	public List<MiniImage> getDisplayImages() {
		return displayImages;
	}

	public void setDisplayImages(List<MiniImage> displayImages) {
		this.displayImages = displayImages;
	}

	public List<String> getDisplayImagesString() {
		return displayImagesString;
	}

	public void setDisplayImagesString(List<String> displayImagesString) {
		this.displayImagesString = displayImagesString;
	}

	public MiniMerchant getMerchant() {
		return merchant;
	}

	public void setMerchant(MiniMerchant merchant) {
		this.merchant = merchant;
	}

	public String getCoverFileUrl() {
		return coverFileUrl;
	}

	public void setCoverFileUrl(String coverFileUrl) {
		this.coverFileUrl = coverFileUrl;
	}

	public boolean isTakenDown() {
		return takenDown;
	}

	public void setTakenDown(boolean takenDown) {
		this.takenDown = takenDown;
	}

	public MiniMallService.ServiceCategory getCategory() {
		return category;
	}

	public void setCategory(MiniMallService.ServiceCategory category) {
		this.category = category;
	}

	public String getDisplayVideoUrl() {
		return displayVideoUrl;
	}

	public void setDisplayVideoUrl(String displayVideoUrl) {
		this.displayVideoUrl = displayVideoUrl;
	}

	public String getDisplayVideoDescription() {
		return displayVideoDescription;
	}

	public void setDisplayVideoDescription(String displayVideoDescription) {
		this.displayVideoDescription = displayVideoDescription;
	}

	public Date getTakeUpTime() {
		return takeUpTime;
	}

	/**
	 * Stored as given, with no check that it comes before takeDownTime. The Date passed in stays
	 * shared with the caller, so the caller's later changes to it show here.
	 */
	public void setTakeUpTime(Date takeUpTime) {
		this.takeUpTime = takeUpTime;
	}

	public Date getTakeDownTime() {
		return takeDownTime;
	}

	public void setTakeDownTime(Date takeDownTime) {
		this.takeDownTime = takeDownTime;
	}

}
