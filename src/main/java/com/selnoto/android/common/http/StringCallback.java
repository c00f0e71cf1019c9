package com.selnoto.android.common.http;

/**
 * Callback of an HttpClient request whose body is read as plain text.
 */
public class StringCallback extends JsonCallback<String> {

    public StringCallback() {
        super(String.class);
    }
}
