/*
 * Describes a photography team as a serializable bean: a price, cover images, a city, counters,
 * averaged grades, a level, a taken-down flag and lists of related works, comments and image-cloud
 * entries. Every accessor stores or returns its field directly, with no validation or derivation.
 * The counters are separate fields from the lists they seem to count, so whatever fills this
 * object must keep the two in step. The lists and the Date are held by reference, so changes made
 * through a returned list or Date show up in this object.
 */
package com.selnoto.common.mini.domain;

import com.selnoto.common.mini.enumconst.PhotographerLevelEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 *
 * @ClassName: MiniPhotoTeam
 * @Description: 摄影团队
 */
public class MiniPhotoTeam implements Serializable {
	/**
	 * Fixed stream version id: serialized teams stay readable across builds as long as the fields
	 * stay compatible, and changing this number makes earlier streams fail to deserialize.
	 */
	private static final long serialVersionUID = -6057885774319398863L;
	/**
	 * Plain int, so an unsaved team reads as id 0.
	 */
	private int id;
	/**
	 * 档期价
	 */
	private int servicePrice;
	/**
	 * 封面图片
	 */
	private String coverImgFileName;

	/**
	 * 所在城市
	 */
	private String city;

	/**
	 * 订单数量
	 */
	private int orderCount;

	/**
	 * 累计评论数量
	 */
	private int commentCount;

	/**
	 * 作品数量
	 */
	private int worksCount;

	/**
	 * 关注数量
	 */
	private int followCount;

	/**
	 * 图片云数量
	 */
	private int imageCloudCount;
	/**
	 * 使用器材
	 */
	private String equipment;

	/**
	 * 预约须知
	 */
	private String notice;

	/**
	 * 综合评分
	 */
	private double totalGrade;

	/**
	 * 模特评分
	 */
	private double modelGrade;
	/**
	 * 服务评分
	 */
	private double serviceGrade;

	/**
	 * A second cover file name, held apart from coverImgFileName; the two fields are never copied
	 * into each other here.
	 */
	private String coverImgFileName4Works;
	/**
	 * 照片评分
	 */
	private double photoGrade;

	/**
	 * Stored and returned as the same Date instance, so calling setTime on the returned value
	 * changes this team's time as well.
	 */
	private Date createTime;

	/**
	 * Null until set; serializing a team also serializes this member, which must itself be
	 * serializable at runtime.
	 */
	private MiniPhotoTeamMember photographer;

	/**
	 * Not tied to worksCount: setting this list leaves the counter unchanged, and the reverse
	 * holds too.
	 */
	private List<MiniPhotoWorks> photoWorkses;

	// 精修数量
	private int fineFixCount;

	// 底片数量
	private int negativeCount;

	// 好评个数
	private int goodCommentCount;

	// 推荐评论
	private List<MiniPhotoTeamComment> recommendComments;

	// 摄影档次 (级别)
	private PhotographerLevelEnum photographerLevel;

	/**
	 * Defaults to false, so a team counts as shown until something sets it to true.
	 */
	private boolean takenDown;

	/**
	 * Kept apart from imageCloudCount, which is not recomputed when this list changes.
	 */
	private List<MiniPhotoImageCloud> photoImageClouds;

	public PhotographerLevelEnum getPhotographerLevel() {
		return photographerLevel;
	}

	public void setPhotographerLevel(PhotographerLevelEnum photographerLevel) {
		this.photographerLevel = photographerLevel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getServicePrice() {
		return servicePrice;
	}

	public void setServicePrice(int servicePrice) {
		this.servicePrice = servicePrice;
	}

	public String getCoverImgFileName() {
		return coverImgFileName;
	}

	public void setCoverImgFileName(String coverImgFileName) {
		this.coverImgFileName = coverImgFileName;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getWorksCount() {
		return worksCount;
	}

	public void setWorksCount(int worksCount) {
		this.worksCount = worksCount;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public String getEquipment() {
		return equipment;
	}

	public void setEquipment(String equipment) {
		this.equipment = equipment;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	/**
	 * Grades are doubles that default to 0.0, so an ungraded team cannot be told apart from one
	 * graded zero.
	 */
	public double getTotalGrade() {
		return totalGrade;
	}

	public void setTotalGrade(double totalGrade) {
		this.totalGrade = totalGrade;
	}

	public double getModelGrade() {
		return modelGrade;
	}

	public void setModelGrade(double modelGrade) {
		this.modelGrade = modelGrade;
	}

	public double getServiceGrade() {
		return serviceGrade;
	}

	public void setServiceGrade(double serviceGrade) {
		this.serviceGrade = serviceGrade;
	}

	public double getPhotoGrade() {
		return photoGrade;
	}

	public void setPhotoGrade(double photoGrade) {
		this.photoGrade = photoGrade;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public MiniPhotoTeamMember getPhotographer() {
		return photographer;
	}

	public void setPhotographer(MiniPhotoTeamMember photographer) {
		this.photographer = photographer;
	}

	public List<MiniPhotoWorks> getPhotoWorkses() {
		return photoWorkses;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list are visible through
	 * getPhotoWorkses.
	 */
	public void setPhotoWorkses(List<MiniPhotoWorks> photoWorkses) {
		this.photoWorkses = photoWorkses;
	}

	public int getGoodCommentCount() {
		return goodCommentCount;
	}

	public void setGoodCommentCount(int goodCommentCount) {
		this.goodCommentCount = goodCommentCount;
	}

	public List<MiniPhotoTeamComment> getRecommendComments() {
		return recommendComments;
	}

	public void setRecommendComments(List<MiniPhotoTeamComment> recommendComments) {
		this.recommendComments = recommendComments;
	}

	public int getFineFixCount() {
		return fineFixCount;
	}

	public void setFineFixCount(int fineFixCount) {
		this.fineFixCount = fineFixCount;
	}

	public int getNegativeCount() {
		return negativeCount;
	}

	public void setNegativeCount(int negativeCount) {
		this.negativeCount = negativeCount;
	}

	public boolean isTakenDown() {
		return takenDown;
	}

	public void setTakenDown(boolean takenDown) {
		this.takenDown = takenDown;
	}

	public List<MiniPhotoImageCloud> getPhotoImageClouds() {
		return photoImageClouds;
	}

	public void setPhotoImageClouds(List<MiniPhotoImageCloud> photoImageClouds) {
		this.photoImageClouds = photoImageClouds;
	}

	public int getImageCloudCount() {
		return imageCloudCount;
	}

	public void setImageCloudCount(int imageCloudCount) {
		this.imageCloudCount = imageCloudCount;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

    public String getCoverImgFileName4Works() {
        return coverImgFileName4Works;
    }

    public void setCoverImgFileName4Works(String coverImgFileName4Works) {
        this.coverImgFileName4Works = coverImgFileName4Works;
    }
}
