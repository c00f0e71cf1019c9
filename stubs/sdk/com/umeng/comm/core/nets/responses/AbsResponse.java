// Stand-in for the Umeng community SDK: a server answer whose "data" is read into result with the
// beans' own field names.
package com.umeng.comm.core.nets.responses;

import com.google.gson.Gson;
import com.umeng.comm.core.nets.Response;

import org.json.JSONObject;

import java.lang.reflect.Type;

public abstract class AbsResponse<T> extends Response {
    public T result;
    private final Type resultType;

    AbsResponse(JSONObject json, Type resultType) {
        super(json);
        this.resultType = resultType;
    }

    public void parseJsonResult() {
        Object data = mJsonObject == null ? null : mJsonObject.opt("data");
        if (data != null && data != JSONObject.NULL) {
            result = new Gson().fromJson(data.toString(), resultType);
        }
    }
}
