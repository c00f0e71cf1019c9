/*
 * Records one style option for a wedding-related item: a link to the item's id, a text
 * description, an image file name and creation and update times, all kept as plain fields.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape.
 */
public class MiniPhotoWeddingItemPattern implements Serializable {

	private int id;
	// 婚礼相关项ID
	private int weddingItemId;
	// 样式描述
	private String pattern;
	// 样式图
	private String imageFileName;

	/**
	 * Neither timestamp is set here; callers must fill both, and each is held by reference.
	 */
	private Date createTime;

	private Date updateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWeddingItemId() {
		return weddingItemId;
	}

	public void setWeddingItemId(int weddingItemId) {
		this.weddingItemId = weddingItemId;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
