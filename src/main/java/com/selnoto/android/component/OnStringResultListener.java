/*
 * Single-method callback through which one String result is passed back.
 */
package com.selnoto.android.component;

public interface OnStringResultListener {
	/**
	 * 获得选则的结果
	 */
	void onResult(String object);
}
