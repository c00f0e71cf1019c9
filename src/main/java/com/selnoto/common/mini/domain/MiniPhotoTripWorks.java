/*
 * Represents a trip works entry for display: a name, a city, tags, a highlight, a cover, counters,
 * its images, other works of the same type and related shoot packages. Accessors only store and
 * return fields.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class structure, and it
 * changes whenever fields change.
 */
public class MiniPhotoTripWorks implements Serializable {

	private int id;

	private String name;

	/**
	 * Stored next to the city name and city code, but none of the three is looked up from the
	 * others.
	 */
	private int tripCityId;

	private String city;

	private String tripCityCode;

	/**
	 * A single String, not a list; any splitting into separate tags happens outside this class.
	 */
	private String tags;

	private String highlight;

	private String coverImgFileName;

	/**
	 * Not recomputed from images; callers set both.
	 */
	private int imageCount;

	private int viewCount;

	private List<MiniImage> images;

	/**
	 * Holds entries of this same type, so a works entry can list other works, each with its own
	 * lists.
	 */
	private List<MiniPhotoTripWorks> moreWorks;

	/**
	 * Null until set; held by reference.
	 */
	private List<MiniPhotoTripShootPackage> relatedPackages;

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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTripCityCode() {
		return tripCityCode;
	}

	public void setTripCityCode(String tripCityCode) {
		this.tripCityCode = tripCityCode;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}

	public String getCoverImgFileName() {
		return coverImgFileName;
	}

	public void setCoverImgFileName(String coverImgFileName) {
		this.coverImgFileName = coverImgFileName;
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

	public List<MiniPhotoTripWorks> getMoreWorks() {
		return moreWorks;
	}

	public void setMoreWorks(List<MiniPhotoTripWorks> moreWorks) {
		this.moreWorks = moreWorks;
	}

	public List<MiniPhotoTripShootPackage> getRelatedPackages() {
		return relatedPackages;
	}

	public void setRelatedPackages(List<MiniPhotoTripShootPackage> relatedPackages) {
		this.relatedPackages = relatedPackages;
	}

	public List<MiniImage> getImages() {
		return images;
	}

	public void setImages(List<MiniImage> images) {
		this.images = images;
	}
}
