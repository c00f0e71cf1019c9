package com.selnoto.android.component;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * ApiCallback whose body is a JSON array of T; an empty body is an empty list.
 */
public class ListCallback<T> extends ApiCallback<List<T>> {

    private final Class<T> itemType;

    public ListCallback(Class itemType) {
        this(itemType, true);
    }

    public ListCallback(Class itemType, boolean showDialog) {
        super(null, showDialog);
        this.itemType = itemType;
    }

    @Override
    protected List<T> parse(String body) {
        return body == null || body.length() == 0 ? new ArrayList<T>() : JSON.parseArray(body, itemType);
    }
}
