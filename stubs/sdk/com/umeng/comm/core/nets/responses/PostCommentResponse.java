// Stand-in for the Umeng community SDK: the answer holding a posted comment.
package com.umeng.comm.core.nets.responses;

import com.google.gson.reflect.TypeToken;
import com.umeng.comm.core.beans.Comment;

import org.json.JSONObject;

public class PostCommentResponse extends AbsResponse<Comment> {
    public PostCommentResponse(JSONObject json) {
        super(json, new TypeToken<Comment>() {
        }.getType());
    }

    public Comment getComment() {
        return result;
    }
}
