package com.selnoto.android.component;

public class JsonCallback<T> extends ApiCallback<T> {

    public JsonCallback(Class type) {
        super(type);
    }

    public JsonCallback(Class type, boolean showDialog) {
        super(type, showDialog);
    }
}
