/*
 * Plain holder of four public strings with no methods or logic.
 */
package com.selnoto.android.model;

public class LuckyDay_n {
	public String jieri;
	public String yi;
	public String ji;
	public String nongli;
}
