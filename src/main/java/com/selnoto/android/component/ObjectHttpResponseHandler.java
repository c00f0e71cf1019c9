/*
 * Turns a text HTTP response into one object of the given class and passes it to the typed
 * onSuccess.
 */
package com.selnoto.android.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.Feature;

public abstract class ObjectHttpResponseHandler<T> extends BaseTextHttpResponseHandler {

    private Class responseClass;

    public ObjectHttpResponseHandler(Class responseClass) {
        this(responseClass, true);
    }

    public ObjectHttpResponseHandler(Class responseClass, boolean isToast) {
        super(isToast);
        this.responseClass = responseClass;
    }

    @Override
    public void onSuccess(String responseString) {
        // When the target class is String, the raw text is passed through without JSON parsing.
        if (responseClass == responseString.getClass()) {
            this.onSuccess((T)responseString);
        } else {
            T obj = null;
            try {
                // Missing string fields become empty strings; malformed JSON leaves obj null,
                // which is still passed on.
                obj = (T) JSON.parseObject(responseString, responseClass, Feature.InitStringFieldAsEmpty);
            } catch (JSONException e) {
            }
            this.onSuccess(obj);
        }
    }

    public abstract void onSuccess(T response);
}
