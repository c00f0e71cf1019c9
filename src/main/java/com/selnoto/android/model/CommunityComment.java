/*
 * Converts a serializable comment, with its nested feed and creator, into the community SDK's
 * Comment bean. format() hands the nested parts to MagicFeed.format(), CommunityUser.format() and
 * CommunityImage.format(), so feed, creator, create_time and both image lists must be non-null
 * before it is called.
 */
package com.selnoto.android.model;

import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.beans.FeedItem;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityComment implements Serializable {
    private static final long serialVersionUID = -7521803451457169232L;

    public String id;
    public MagicFeed feed;
    public CommunityUser creator;
    public String content;
    public String content_reply_to;
    public Date create_time;
    public boolean liked;
    public List<CommunityImage> image_urls;

    /**
     * Builds a new Comment on each call and does not copy content_reply_to. create_time becomes
     * text with a four-digit year, two-digit month and day, and a 24-hour clock to the second,
     * whereas the feed below stores epoch milliseconds.
     */
    public Comment format() {
        Comment comment = new Comment();
        comment.id = id;
        comment.feedItem = feed.format();
        comment.liked = liked;
        comment.creator = creator.format();
        comment.text = content;
        comment.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(create_time);
        comment.imageUrls = new ArrayList<>();
        for (CommunityImage image : image_urls) {
            comment.imageUrls.add(image.format());
        }
        return comment;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing CommunityComment. Its
     * format() leaves topics empty and sets publishTime to the epoch milliseconds of create_time
     * as a decimal string, so 1500 ms gives "1500".
     */
    public class MagicFeed implements Serializable {
        private static final long serialVersionUID = -4939363972608424747L;

        public String id;
        public String title;
        public String content;
        public CommunityUser creator;
        public List<CommunityImage> image_urls;
        public Date create_time;

        public FeedItem format() {
            FeedItem feedItem = new FeedItem();
            feedItem.id = id;
            feedItem.title = title;
            feedItem.text = content;
            feedItem.creator = creator.format();
            feedItem.imageUrls = new ArrayList<>();
            for (CommunityImage image : image_urls) {
                feedItem.imageUrls.add(image.format());
            }
            feedItem.topics = new ArrayList<>();
            feedItem.publishTime = create_time.getTime() + "";
            return feedItem;
        }
    }
}
