/*
 * Groups wedding items under one item type, pairing the type with a display name, a slogan and the
 * list of items.
 */
package com.selnoto.android.model;

import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;

import java.util.ArrayList;

public class PhotoWeddingItemType{
	private MiniPhotoWeddingItem.WeddingItemType type;
	private String typeName;
	private String slogan;
    /**
     * The getter returns this list itself, not a copy, so callers that change it change this
     * object. It stays null until setWeddingItems is called.
     */
    private ArrayList<MiniPhotoWeddingItem> weddingItems;

	public MiniPhotoWeddingItem.WeddingItemType getType() {
		return type;
	}

	public void setType(MiniPhotoWeddingItem.WeddingItemType type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public ArrayList<MiniPhotoWeddingItem> getWeddingItems() {
		return weddingItems;
	}

	public void setWeddingItems(ArrayList<MiniPhotoWeddingItem> weddingItems) {
		this.weddingItems = weddingItems;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}
}
