/*
 * One body entry of a draft, tagged by Type as text or image, holding either an UploadImage or
 * content text.
 */
package com.selnoto.android.model;

public class CommunityWrapItem {
	public enum Type {
		text, image
	}

	public Type type;
	public UploadImage uploadImage;
	public String content;

	public CommunityWrapItem() {
	}

	public CommunityWrapItem(Type type, UploadImage uploadImage, String content) {
		this.type = type;
		this.uploadImage = uploadImage;
		this.content = content;
	}
}
