// Stand-in for the Umeng community SDK: the answer holding a page of comments on the user's posts.
package com.umeng.comm.core.nets.responses;

import com.google.gson.reflect.TypeToken;
import com.umeng.comm.core.beans.Comment;

import org.json.JSONObject;

import java.util.List;

public class FeedCommentResponse extends AbsResponse<List<Comment>> {
    public FeedCommentResponse(JSONObject json) {
        super(json, new TypeToken<List<Comment>>() {
        }.getType());
    }
}
