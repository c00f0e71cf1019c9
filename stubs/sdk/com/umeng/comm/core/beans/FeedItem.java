// Stand-in for the Umeng community SDK: a post.
package com.umeng.comm.core.beans;

import java.util.List;

public class FeedItem extends CommBean {
    public static final Creator<FeedItem> CREATOR = creator(FeedItem.class);

    public String id;
    public int tag;
    public String title;
    public String text;
    public String rich_content;
    public CommUser creator;
    public List<ImageItem> imageUrls;
    public List<Topic> topics;
    public String publishTime;
    public int likeCount;
    public int forwardCount;
    public int commentCount;
    public int isTop;
    public boolean isLiked;
    public boolean isCollected;
    public FeedItem sourceFeed;
}
