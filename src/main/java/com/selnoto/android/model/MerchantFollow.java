/*
 * Flattens three kinds of follow record, hotel, mall merchant and photo team, into one
 * Serializable shape with id, merchant id, name, cover image, follow and order counts, create time
 * and a FollowType tag. Each constructor copies those common fields from its source's nested
 * object and also keeps that object, so only the field that matches followType (hotel, merchant or
 * photoTeam) is filled. serviceCategory is set only for mall follows, and the typed getters for
 * the other kinds return null.
 */
package com.selnoto.android.model;

import com.selnoto.common.mini.domain.MiniFollow;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniMallFollow;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMerchant;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTeamFollow;

import java.io.Serializable;
import java.util.Date;

public class MerchantFollow implements Serializable {

	private static final long serialVersionUID = 3543364295410097873L;

	public static enum FollowType {
		hotel, photoTeam, mall
	}

	private int id;
	private int merchantId;
	private String name;
	private String coverImage;
	private int followCount;
	private int orderCount;
	private Date createTime;
	private FollowType followType;

	private MiniMallService.ServiceCategory serviceCategory;

	private MiniMerchant merchant;
    private MiniHotel hotel;

	private MiniPhotoTeam photoTeam;


    /**
     * Hotel path: merchantId comes from the follow's hotel id, and name and counts come from its
     * hotel, so follow.getHotel() must be non-null.
     */
    public MerchantFollow(MiniFollow follow){
        this.id = follow.getId();
		this.merchantId = follow.getHotelId();
		this.createTime = follow.getCreateTime();
		this.name = follow.getHotel().getName();
		// If the first image has URL u, coverImage becomes u followed by -app.c.jpg; with no first
		// image it becomes an empty string instead.
		this.coverImage = follow.getHotel().getFirstImage() == null?"":follow.getHotel().getFirstImage().getUrl() + "-app.c.jpg";
		this.followCount = follow.getHotel().getFollowCount();
		this.orderCount = follow.getHotel().getOrderCount();
		this.followType = FollowType.hotel;

        this.hotel = follow.getHotel();
    }

	/**
	 * Mall path: merchantId is the follow's target id, the cover is the merchant logo URL used as
	 * is, and the follow and order counts come from the merchant's collection and order numbers;
	 * getMerchant() must be non-null.
	 */
	public MerchantFollow(MiniMallFollow follow) {
		this.id = follow.getId();
		this.merchantId = follow.getTargetId();
		this.name = follow.getMerchant().getComName();
		this.createTime = follow.getCreateTime();
		this.coverImage = follow.getMerchant().getLogoFileUrl();
		this.followCount = follow.getMerchant().getCollectionNumber();
		this.orderCount = follow.getMerchant().getOrderNumber();
		this.followType = FollowType.mall;

		this.serviceCategory = follow.getCategory();
		this.merchant = follow.getMerchant();
	}

	/**
	 * Photo team path: merchantId is the team id, and name and cover come from the team's
	 * photographer, so getPhotoTeam() and its photographer must be non-null.
	 */
	public MerchantFollow(MiniPhotoTeamFollow follow) {
		this.id = follow.getId();
		this.createTime = follow.getCreateTime();
		this.merchantId = follow.getPhotoTeam().getId();
		this.name = follow.getPhotoTeam().getPhotographer().getName();
		// Unlike the hotel path, the cover is the head image file name with -index.c.jpg appended.
		this.coverImage = follow.getPhotoTeam().getPhotographer().getHeadImgFileName() + "-index.c.jpg";
		this.followCount = follow.getPhotoTeam().getFollowCount();
		this.orderCount = follow.getPhotoTeam().getOrderCount();
		this.followType = FollowType.photoTeam;

		this.photoTeam = follow.getPhotoTeam();
	}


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

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}

	public FollowType getFollowType() {
		return followType;
	}

	public void setFollowType(FollowType followType) {
		this.followType = followType;
	}

	public MiniMallService.ServiceCategory getServiceCategory() {
		return serviceCategory;
	}

	public void setServiceCategory(MiniMallService.ServiceCategory serviceCategory) {
		this.serviceCategory = serviceCategory;
	}

	public MiniMerchant getMerchant() {
		return merchant;
	}

	public void setMerchant(MiniMerchant merchant) {
		this.merchant = merchant;
	}

    public MiniHotel getHotel() {
        return hotel;
    }

    public void setHotel(MiniHotel hotel) {
        this.hotel = hotel;
    }

    public MiniPhotoTeam getPhotoTeam() {
		return photoTeam;
	}

	public void setPhotoTeam(MiniPhotoTeam photoTeam) {
		this.photoTeam = photoTeam;
	}
}
