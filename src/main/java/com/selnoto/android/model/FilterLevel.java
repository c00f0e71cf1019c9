package com.selnoto.android.model;

/**
 * Plain holder of a name string and a code string.
 */
public class FilterLevel {

	public String name;
	public String code;

}
