/*
 * Part of the stand-in for the app's server (see AppServer): one request, with its query (and
 * form) parameters, path parameters and JSON body.
 */
package com.prireno.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Request {
    public String method;
    public String path;
    public String body;
    public byte[] raw;
    public String contentType;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, String> pathParams = new HashMap<>();

    public String param(String name) {
        String value = pathParams.get(name);
        return value != null ? value : params.get(name);
    }

    public int intParam(String name, int defaultValue) {
        String value = param(name);
        return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
    }

    /** The JSON body as an object; an empty body gives an empty object. */
    public JSONObject json() {
        return body == null || body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
    }
}
