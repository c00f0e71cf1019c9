/*
 * Draft made of a title and an ordered list of CommunityWrapItem body entries.
 */
package com.selnoto.android.model;

import java.util.List;

public class CommunityWrapDraft {
	public String title;
	public List<CommunityWrapItem> bodyItemList;

	public CommunityWrapDraft() {
	}

	public CommunityWrapDraft(String title, List<CommunityWrapItem> bodyItemList) {
		this.title = title;
		this.bodyItemList = bodyItemList;
	}
}
