// Stand-in for the Umeng community SDK: the answer holding a page of followers.
package com.umeng.comm.core.nets.responses;

import com.google.gson.reflect.TypeToken;
import com.umeng.comm.core.beans.CommUser;

import org.json.JSONObject;

import java.util.List;

public class FansResponse extends AbsResponse<List<CommUser>> {
    public FansResponse(JSONObject json) {
        super(json, new TypeToken<List<CommUser>>() {
        }.getType());
    }
}
