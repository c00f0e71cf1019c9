/*
 * A serializable, mutable bean for a photo wedding package. It holds an id, a price, the wedding
 * item, its product, a source, and a list of images. Every field has a plain getter and setter
 * with no checks, so any value, including null or a negative price, is stored as given.
 */
package com.selnoto.android.model;

import com.selnoto.common.mini.domain.MiniPhotoImage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemProduct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PhotoWeddingItemPackage implements Serializable {

	private int id;
	private MiniPhotoWeddingItem photoWeddingItem;
	/**
	 * Starts as an empty list, so getPhotoImages returns a non-null list until setPhotoImages is
	 * given null.
	 */
	private List<MiniPhotoImage> photoImages = new ArrayList<MiniPhotoImage>();
	private int price;
	private MiniPhotoWeddingItemProduct photoWeddingItemProduct;
	/**
	 * The source type is an enum-like type nested in MiniPhotoWeddingItemPackage.
	 */
	private MiniPhotoWeddingItemPackage.Source source;

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public MiniPhotoWeddingItemProduct getPhotoWeddingItemProduct() {
		return photoWeddingItemProduct;
	}

	public void setPhotoWeddingItemProduct(MiniPhotoWeddingItemProduct photoWeddingItemProduct) {
		this.photoWeddingItemProduct = photoWeddingItemProduct;
	}

	public MiniPhotoWeddingItemPackage.Source getSource() {
		return source;
	}

	public void setSource(MiniPhotoWeddingItemPackage.Source source) {
		this.source = source;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public MiniPhotoWeddingItem getPhotoWeddingItem() {
		return photoWeddingItem;
	}

	public void setPhotoWeddingItem(MiniPhotoWeddingItem photoWeddingItem) {
		this.photoWeddingItem = photoWeddingItem;
	}

	public List<MiniPhotoImage> getPhotoImages() {
		return photoImages;
	}

	/**
	 * Stores the caller's list reference rather than a copy, and the getter returns that same
	 * list, so later changes by either side are shared.
	 */
	public void setPhotoImages(List<MiniPhotoImage> photoImages) {
		this.photoImages = photoImages;
	}
}
