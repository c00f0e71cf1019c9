/*
 * Describes a trip shoot package as a serializable bean: prices, counts, a cover, image group ids,
 * a taken-down flag, many free-text detail fields and nested lists of teams, images and further
 * packages. Every accessor is a direct field read or write. The numeric fields and the similarly
 * named text fields are independent, so, for example, negativeCount and shootNegative can say
 * different things. The image lists sit next to the group ids they relate to, but nothing here
 * loads one from the other.
 */
package com.selnoto.common.mini.domain;

import com.selnoto.common.mini.enumconst.PhotographerLevelEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MiniPhotoTripShootPackage implements Serializable {

	/**
	 * Fixed stream version id; changing it makes packages serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1652271963787638148L;
	private int id;
	/**
	 * 城市
	 */
	private String city;

	/**
	 * Free-form String with no fixed set of values checked here; it is set only through setType.
	 */
	private String type;

	/**
	 * 服装
	 */
	private String clothing;

	/**
	 * 数量
	 */
	private int count;

	/**
	 * 跟拍套系
	 */
	private String name;

	/**
	 * 跟拍价格
	 */
	private int price;

	/**
	 * 跳转链接
	 */
	private String url;

	/**
	 * 底片数量
	 */
	private int negativeCount;

	/**
	 * 精修数量
	 */
	private int fineFixCount;

	/**
	 * 拍摄团队
	 */
	private String shootTeam;

	/**
	 * 组图ID
	 */
	private int imageGroupId;
	/**
	 * 场景组图ID
	 */
	private int scenicImageGroupId;

	/**
	 * 备注
	 */
	private String remark;

	/**
	 * 封面图
	 */
	private String coverImageFileName;

	/**
	 * Held by reference as a Date; null until set, and nothing here compares it with createTime or
	 * with the current time.
	 */
	private Date deadline;

	/**
	 * Defaults to 0 and is never incremented by this class.
	 */
	private int orderCount;

	private Date createTime;

	/**
	 * Defaults to false, so a new package is not marked as taken down.
	 */
	private boolean takenDown;

	private String highlight;

	// 婚礼项数量
	private String weddingItemCount;

	// 婚礼项内容
	private String weddingItemContent;

	// 模特 服装
	private String modelClothing;

	// 模特 化妆
	private String modelMakeup;

	// 模特 选衣
	private String modelChooseDress;

	// 景点 拍摄景点
	private String spotShootScenic;

	// 景点 场景数量
	private String spotSceneCount;

	// 景点 风格
	private String spotStyle;

	// 入住
	private String liveAccommodation;

	// 交通
	private String liveTraffic;

	// 午餐
	private String liveLunch;

	// 其他附赠-相册
	private String itemAlbum;

	// 其他附赠-相框
	private String itemPhotoFrame;

	// 其他附赠-其他
	private String itemOther;

	// 拍摄 底片
	private String shootNegative;

	// 拍摄 精修
	private String shootFineFix;

	// 拍摄 选片
	private String shootChoosePhoto;

	// 其他服务说明
	private String otherServiceNotes;

	// 其他补充说明
	private String otherSupplementaryNotes;

	// 工作室价格
	private int studioPrice;

	// 摄影档次(级别)
	private PhotographerLevelEnum photographerLevel;

	/**
	 * Null until set; when a package is serialized, each team and its nested lists are written
	 * along with it.
	 */
	private List<MiniPhotoTeam> photoTeams;

	private List<MiniImage> images;

	private List<MiniImage> scenicImages;

	/**
	 * Holds packages of this same type, so the object graph can nest or loop; Java serialization
	 * writes a repeated object once and refers back to it.
	 */
	private List<MiniPhotoTripShootPackage> miniPhotoTripShootPackages;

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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getStudioPrice() {
		return studioPrice;
	}

	public void setStudioPrice(int studioPrice) {
		this.studioPrice = studioPrice;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getClothing() {
		return clothing;
	}

	public void setClothing(String clothing) {
		this.clothing = clothing;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getNegativeCount() {
		return negativeCount;
	}

	public void setNegativeCount(int negativeCount) {
		this.negativeCount = negativeCount;
	}

	public int getFineFixCount() {
		return fineFixCount;
	}

	public void setFineFixCount(int fineFixCount) {
		this.fineFixCount = fineFixCount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public Date getDeadline() {
		return deadline;
	}

	public void setDeadline(Date deadline) {
		this.deadline = deadline;
	}

	public String getCoverImageFileName() {
		return coverImageFileName;
	}

	public void setCoverImageFileName(String coverImageFileName) {
		this.coverImageFileName = coverImageFileName;
	}

	public int getImageGroupId() {
		return imageGroupId;
	}

	public void setImageGroupId(int imageGroupId) {
		this.imageGroupId = imageGroupId;
	}

	public int getScenicImageGroupId() {
		return scenicImageGroupId;
	}

	public void setScenicImageGroupId(int scenicImageGroupId) {
		this.scenicImageGroupId = scenicImageGroupId;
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

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}

	public String getWeddingItemCount() {
		return weddingItemCount;
	}

	public void setWeddingItemCount(String weddingItemCount) {
		this.weddingItemCount = weddingItemCount;
	}

	public String getWeddingItemContent() {
		return weddingItemContent;
	}

	public void setWeddingItemContent(String weddingItemContent) {
		this.weddingItemContent = weddingItemContent;
	}

	public String getModelClothing() {
		return modelClothing;
	}

	public void setModelClothing(String modelClothing) {
		this.modelClothing = modelClothing;
	}

	public String getModelMakeup() {
		return modelMakeup;
	}

	public void setModelMakeup(String modelMakeup) {
		this.modelMakeup = modelMakeup;
	}

	public String getModelChooseDress() {
		return modelChooseDress;
	}

	public void setModelChooseDress(String modelChooseDress) {
		this.modelChooseDress = modelChooseDress;
	}

	public String getSpotShootScenic() {
		return spotShootScenic;
	}

	public void setSpotShootScenic(String spotShootScenic) {
		this.spotShootScenic = spotShootScenic;
	}

	public String getSpotSceneCount() {
		return spotSceneCount;
	}

	public void setSpotSceneCount(String spotSceneCount) {
		this.spotSceneCount = spotSceneCount;
	}

	public String getSpotStyle() {
		return spotStyle;
	}

	public void setSpotStyle(String spotStyle) {
		this.spotStyle = spotStyle;
	}

	public String getLiveAccommodation() {
		return liveAccommodation;
	}

	public void setLiveAccommodation(String liveAccommodation) {
		this.liveAccommodation = liveAccommodation;
	}

	public String getLiveTraffic() {
		return liveTraffic;
	}

	public void setLiveTraffic(String liveTraffic) {
		this.liveTraffic = liveTraffic;
	}

	public String getLiveLunch() {
		return liveLunch;
	}

	public void setLiveLunch(String liveLunch) {
		this.liveLunch = liveLunch;
	}

	public String getItemAlbum() {
		return itemAlbum;
	}

	public void setItemAlbum(String itemAlbum) {
		this.itemAlbum = itemAlbum;
	}

	public String getItemPhotoFrame() {
		return itemPhotoFrame;
	}

	public void setItemPhotoFrame(String itemPhotoFrame) {
		this.itemPhotoFrame = itemPhotoFrame;
	}

	public String getItemOther() {
		return itemOther;
	}

	public void setItemOther(String itemOther) {
		this.itemOther = itemOther;
	}

	public String getShootTeam() {
		return shootTeam;
	}

	public void setShootTeam(String shootTeam) {
		this.shootTeam = shootTeam;
	}

	public String getShootNegative() {
		return shootNegative;
	}

	public void setShootNegative(String shootNegative) {
		this.shootNegative = shootNegative;
	}

	public String getShootFineFix() {
		return shootFineFix;
	}

	public void setShootFineFix(String shootFineFix) {
		this.shootFineFix = shootFineFix;
	}

	public String getShootChoosePhoto() {
		return shootChoosePhoto;
	}

	public void setShootChoosePhoto(String shootChoosePhoto) {
		this.shootChoosePhoto = shootChoosePhoto;
	}

	public String getOtherServiceNotes() {
		return otherServiceNotes;
	}

	public void setOtherServiceNotes(String otherServiceNotes) {
		this.otherServiceNotes = otherServiceNotes;
	}

	public String getOtherSupplementaryNotes() {
		return otherSupplementaryNotes;
	}

	public void setOtherSupplementaryNotes(String otherSupplementaryNotes) {
		this.otherSupplementaryNotes = otherSupplementaryNotes;
	}

	public PhotographerLevelEnum getPhotographerLevel() {
		return photographerLevel;
	}

	public void setPhotographerLevel(PhotographerLevelEnum photographerLevel) {
		this.photographerLevel = photographerLevel;
	}

	public List<MiniPhotoTeam> getPhotoTeams() {
		return photoTeams;
	}

	public void setPhotoTeams(List<MiniPhotoTeam> photoTeams) {
		this.photoTeams = photoTeams;
	}

	public List<MiniImage> getImages() {
		return images;
	}

	public void setImages(List<MiniImage> images) {
		this.images = images;
	}

	public List<MiniImage> getScenicImages() {
		return scenicImages;
	}

	public void setScenicImages(List<MiniImage> scenicImages) {
		this.scenicImages = scenicImages;
	}

	public List<MiniPhotoTripShootPackage> getMiniPhotoTripShootPackages() {
		return miniPhotoTripShootPackages;
	}

	public void setMiniPhotoTripShootPackages(List<MiniPhotoTripShootPackage> miniPhotoTripShootPackages) {
		this.miniPhotoTripShootPackages = miniPhotoTripShootPackages;
	}

	/**
	 * Returns null when setType was never called.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
