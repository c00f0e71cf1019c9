/*
 * Pairs a list of strings with an index into it. The list is kept as passed, not copied.
 */
package com.selnoto.android.model;

import java.util.List;

public class WebPhotoDetailParams{
	public int index;
	public List<String> array;
	
	public WebPhotoDetailParams(int index, List<String> array) {
		this.index = index;
		this.array = array;
	}
}
