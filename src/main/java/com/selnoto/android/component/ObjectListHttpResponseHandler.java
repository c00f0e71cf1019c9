/*
 * Parses a text HTTP response as a JSON array of the given class and passes the list to the typed
 * onSuccess.
 */
package com.selnoto.android.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.List;

public abstract class ObjectListHttpResponseHandler<T> extends BaseTextHttpResponseHandler {

    Class responseClass;

    public ObjectListHttpResponseHandler(Class responseClass) {
        this(responseClass, true);
    }

    public ObjectListHttpResponseHandler(Class responseClass, boolean isToast) {
        super(isToast);
        this.responseClass = responseClass;
    }

    @Override
    public void onSuccess(String responseString) {
        List<T> response = null;
        try {
            // On malformed JSON the stack trace is printed and a null list is delivered.
            response = JSON.parseArray(responseString, responseClass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onSuccess(response);
    }

    public abstract void onSuccess(List<T> response);
}
