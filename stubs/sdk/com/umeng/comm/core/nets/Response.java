// Stand-in for the Umeng community SDK: a community server answer; errCode 0 is success.
package com.umeng.comm.core.nets;

import org.json.JSONObject;

public class Response {
    public static final int NETWORK_ERROR = 10000;

    public int errCode;
    protected JSONObject mJsonObject;

    public Response() {
    }

    public Response(JSONObject json) {
        mJsonObject = json;
        errCode = json == null ? NETWORK_ERROR : json.optInt("err_code", 0);
    }
}
