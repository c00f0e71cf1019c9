// Stand-in for the Umeng community SDK: the answer holding one post.
package com.umeng.comm.core.nets.responses;

import com.google.gson.reflect.TypeToken;
import com.umeng.comm.core.beans.FeedItem;

import org.json.JSONObject;

public class FeedItemResponse extends AbsResponse<FeedItem> {
    public FeedItemResponse(JSONObject json) {
        super(json, new TypeToken<FeedItem>() {
        }.getType());
    }
}
