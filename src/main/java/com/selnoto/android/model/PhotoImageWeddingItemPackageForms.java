/*
 * Mutable form that links one photo image to one wedding item package. It records whether the
 * image belongs to the album and whether the link is being added or removed.
 */
package com.selnoto.android.model;

public class PhotoImageWeddingItemPackageForms{
	private int photoImageId;
	private int weddingItemPackageId;
	private boolean albumImage;
	/**
	 * The constructor and setter store any string as given, including null, with no check against
	 * the two expected values.
	 */
	private String addOrDelete; // "add" or "delete"

	/**
	 * This is the only constructor, so all four fields must be supplied up front.
	 */
	public PhotoImageWeddingItemPackageForms(int photoImageId, int weddingItemPackageId, boolean albumImage, String addOrDelete) {
		this.photoImageId = photoImageId;
		this.weddingItemPackageId = weddingItemPackageId;
		this.albumImage = albumImage;
		this.addOrDelete = addOrDelete;
	}

	public int getPhotoImageId() {
		return photoImageId;
	}

	public void setPhotoImageId(int photoImageId) {
		this.photoImageId = photoImageId;
	}

	public int getWeddingItemPackageId() {
		return weddingItemPackageId;
	}

	public void setWeddingItemPackageId(int weddingItemPackageId) {
		this.weddingItemPackageId = weddingItemPackageId;
	}

	public boolean isAlbumImage() {
		return albumImage;
	}

	public void setAlbumImage(boolean albumImage) {
		this.albumImage = albumImage;
	}

	public String getAddOrDelete() {
		return addOrDelete;
	}

	public void setAddOrDelete(String addOrDelete) {
		this.addOrDelete = addOrDelete;
	}
}
