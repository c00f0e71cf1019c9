// Stand-in for the Umeng community SDK: the answer holding a page of topics.
package com.umeng.comm.core.nets.responses;

import com.google.gson.reflect.TypeToken;
import com.umeng.comm.core.beans.Topic;

import org.json.JSONObject;

import java.util.List;

public class TopicResponse extends AbsResponse<List<Topic>> {
    public TopicResponse(JSONObject json) {
        super(json, new TypeToken<List<Topic>>() {
        }.getType());
    }
}
