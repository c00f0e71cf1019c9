// Stand-in for the Umeng community SDK: the answer holding a page of comments.
package com.umeng.comm.core.nets.responses;

import com.google.gson.reflect.TypeToken;
import com.umeng.comm.core.beans.Comment;

import org.json.JSONObject;

import java.util.List;

public class CommentResponse extends AbsResponse<List<Comment>> {
    public CommentResponse(JSONObject json) {
        super(json, new TypeToken<List<Comment>>() {
        }.getType());
    }
}
