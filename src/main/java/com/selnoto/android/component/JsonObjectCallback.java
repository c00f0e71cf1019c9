/*
 * ApiResponseHandler that passes onObjectParsed either the raw response, when the target class is
 * String, or a fastjson-parsed object whose String fields start as empty strings.
 */
package com.selnoto.android.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.Feature;

public abstract class JsonObjectCallback<T> extends ApiResponseHandler {
	private Class type;

	public JsonObjectCallback(Class t) {
		this(t, true);
	}

	public JsonObjectCallback(Class type, boolean showDialog) {
		super(showDialog);
		this.type = type;
	}

	@Override
	public void onSuccess(String result) {
		if (type == result.getClass()) {
			onObjectParsed((T) result);
		} else {
			T obj = null;
			// A JSONException is swallowed, and onObjectParsed then gets null.
			try {
				obj = (T) JSON.parseObject(result, type, Feature.InitStringFieldAsEmpty);
			} catch (JSONException e) {
			}
			onObjectParsed(obj);
		}
	}

	public abstract void onObjectParsed(T object);
}
