// Stand-in for the Umeng community SDK: the answer holding a page of posts.
package com.umeng.comm.core.nets.responses;

import com.google.gson.reflect.TypeToken;
import com.umeng.comm.core.beans.FeedItem;

import org.json.JSONObject;

import java.util.List;

public class FeedsResponse extends AbsResponse<List<FeedItem>> {
    public FeedsResponse(JSONObject json) {
        super(json, new TypeToken<List<FeedItem>>() {
        }.getType());
    }
}
