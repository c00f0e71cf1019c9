/*
 * Groups a title, body text and a list of UploadImage entries into one draft; the no-arg
 * constructor leaves every field null.
 */
package com.selnoto.android.model;

import java.util.List;

public class CommunityDisperseDraft {
	public String title;
	public String content;
	public List<UploadImage> imageList;

	public CommunityDisperseDraft() {
	}

	public CommunityDisperseDraft(String title, String content, List<UploadImage> imageList) {
		this.title = title;
		this.content = content;
		this.imageList = imageList;
	}
}
