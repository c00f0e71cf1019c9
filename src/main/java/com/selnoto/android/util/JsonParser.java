package com.selnoto.android.util;

import com.alibaba.fastjson.JSON;

public class JsonParser {

    private static final JsonParser instance = new JsonParser();

    public static JsonParser getInstance() {
        return instance;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
