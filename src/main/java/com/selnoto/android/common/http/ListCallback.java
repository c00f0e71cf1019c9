package com.selnoto.android.common.http;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback of an HttpClient request whose body is a JSON array of T; an empty body is an empty list.
 */
public class ListCallback<T> extends JsonCallback<List<T>> {

    private final Class<T> itemType;

    public ListCallback(Class<T> itemType) {
        super(null);
        this.itemType = itemType;
    }

    @Override
    protected List<T> parse(String body) {
        if (body == null || body.length() == 0) {
            return new ArrayList<>();
        }
        return JSON.parseArray(body, itemType);
    }
}
