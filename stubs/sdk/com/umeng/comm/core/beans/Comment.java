// Stand-in for the Umeng community SDK: a comment on a post.
package com.umeng.comm.core.beans;

import java.util.List;

public class Comment extends CommBean {
    public static final Creator<Comment> CREATOR = creator(Comment.class);

    public enum CommentOrder {
        ASC,
        DESC
    }

    public String id;
    public String feedId;
    public FeedItem feedItem;
    public CommUser creator;
    public CommUser replyUser;
    public String replyCommentId;
    public Comment childComment;
    public String text;
    public String createTime;
    public List<ImageItem> imageUrls;
    public int floor;
    public int likeCount;
    public boolean liked;
}
