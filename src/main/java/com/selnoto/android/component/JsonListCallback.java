/*
 * ApiResponseHandler that turns a successful response into a List of the given class with fastjson
 * and hands it to onListParsed.
 */
package com.selnoto.android.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.List;

public abstract class JsonListCallback<T> extends ApiResponseHandler {
	Class type;

	public JsonListCallback(Class type) {
		this(type, true);
	}

	public JsonListCallback(Class type, boolean showDialog) {
		super(showDialog);
		this.type = type;
	}

	@Override
	public void onSuccess(String result) {
		List<T> list = null;
		// A JSONException is printed, and onListParsed then receives null.
		try {
			list = JSON.parseArray(result, type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onListParsed(list);
	}

	public abstract void onListParsed(List<T> list);
}
