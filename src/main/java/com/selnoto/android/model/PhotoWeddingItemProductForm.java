/*
 * Bundles four ids that select a wedding product: package, item, pattern and size. The only
 * constructor takes all four, and plain setters can change each one afterwards.
 */
package com.selnoto.android.model;

public class PhotoWeddingItemProductForm {

	private int weddingPackageId;
	private int weddingItemId;
	private int patternId;
	private int sizeId;

	/**
	 * Without a no-argument constructor, every instance starts with all four ids given explicitly.
	 */
	public PhotoWeddingItemProductForm(int weddingPackageId, int weddingItemId, int patternId, int sizeId) {
		this.weddingPackageId = weddingPackageId;
		this.weddingItemId = weddingItemId;
		this.patternId = patternId;
		this.sizeId = sizeId;
	}

	public int getWeddingPackageId() {
		return weddingPackageId;
	}

	public void setWeddingPackageId(int weddingPackageId) {
		this.weddingPackageId = weddingPackageId;
	}

	public int getWeddingItemId() {
		return weddingItemId;
	}

	public void setWeddingItemId(int weddingItemId) {
		this.weddingItemId = weddingItemId;
	}

	public int getPatternId() {
		return patternId;
	}

	public void setPatternId(int patternId) {
		this.patternId = patternId;
	}

	public int getSizeId() {
		return sizeId;
	}

	public void setSizeId(int sizeId) {
		this.sizeId = sizeId;
	}
}
