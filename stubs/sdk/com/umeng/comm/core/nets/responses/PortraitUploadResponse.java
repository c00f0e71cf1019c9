// Stand-in for the Umeng community SDK: the answer holding the uploaded portrait's URL.
package com.umeng.comm.core.nets.responses;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class PortraitUploadResponse extends AbsResponse<String> {
    public PortraitUploadResponse(JSONObject json) {
        super(json, new TypeToken<String>() {
        }.getType());
    }
}
