/*
 * Maps feed posts in both directions between this serializable model and the community SDK's
 * FeedItem bean. The instance format() builds a FeedItem through the CommunityUser, CommunityImage
 * and CommunityTopic conversions. The static format() turns an SDK FeedsResponse into a list of
 * models and can drop posts written by the logged-in user. The round trip loses data: is_top and
 * is_topic_top are never filled from a FeedItem.
 */
package com.selnoto.android.model;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.nets.responses.FeedsResponse;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityFeed implements Serializable {
    private static final long serialVersionUID = 8385493344849643895L;

    public String id;
    public int tag;
    public String title;
    public String content;
    public CommunityUser creator;
    public List<CommunityImage> image_urls;
    public Date create_time;
    public Stats stats;
    public List<CommunityTopic> topics;
    public int is_top;
    public int is_topic_top;

    /**
     * Requires creator, image_urls, topics, create_time and stats to be non-null. publishTime is
     * written as epoch milliseconds in a decimal string.
     */
    public FeedItem format() {
        FeedItem feedItem = new FeedItem();
        feedItem.id = id;
        feedItem.tag = tag;
        feedItem.title = title;
        feedItem.text = content;
        feedItem.creator = creator.format();
        feedItem.imageUrls = new ArrayList<>();
        for (CommunityImage image : image_urls) {
            feedItem.imageUrls.add(image.format());
        }
        feedItem.topics = new ArrayList<>();
        for (CommunityTopic topic : topics) {
            feedItem.topics.add(topic.format());
        }
        feedItem.publishTime = create_time.getTime() + "";
        feedItem.likeCount = stats.liked;
        feedItem.forwardCount = stats.forwards;
        feedItem.commentCount = stats.comments;
        // Bitwise OR of the two flags. With 0/1 values the post counts as top when either flag is
        // set, so 0 | 1 gives 1.
        feedItem.isTop = is_top | is_topic_top;
        return feedItem;
    }

    /**
     * Like, forward and comment counters, copied to and from FeedItem's likeCount, forwardCount
     * and commentCount.
     */
    public static class Stats implements Serializable {
        private static final long serialVersionUID = -8504502983311895428L;

        public int liked;
        public int forwards;
        public int comments;
    }

    /**
     * Walks response.result in order and builds one CommunityFeed for each item it keeps. Each
     * kept feed gets a fresh Stats and fresh image and topic lists.
     */
    public static List<CommunityFeed> format(FeedsResponse response, boolean removeSelfPost) {
        List<FeedItem> feedItems = response.result;
        List<CommunityFeed> communityFeeds = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (FeedItem item : feedItems) {
            // When filtering is on, CommConfig's loginedUser must be non-null, and so must each
            // item's creator id, because equals is called on it.
            if (removeSelfPost && item.creator.id.equals(CommConfig.getConfig().loginedUser.id)) {
                continue;
            }
            CommunityFeed communityFeed = new CommunityFeed();
            communityFeed.id = item.id;
            communityFeed.title = item.title;
            communityFeed.content = item.text;
            communityFeed.creator = CommunityUser.format(item.creator);
            communityFeed.tag = item.tag;
            communityFeed.image_urls = new ArrayList<>();
            for (ImageItem image : item.imageUrls) {
                communityFeed.image_urls.add(CommunityImage.format(image));
            }
            communityFeed.topics = new ArrayList<>();
            for (com.umeng.comm.core.beans.Topic topic : item.topics) {
                communityFeed.topics.add(new CommunityTopic(topic));
            }
            try {
                // publishTime is read as epoch milliseconds, formatted to the second and parsed
                // back, so the milliseconds are dropped: 1500 ms becomes a Date of 1000 ms. A
                // non-numeric publishTime throws NumberFormatException, which is not caught here.
                // Only ParseException is caught, and in that case create_time stays null.
                communityFeed.create_time = sdf.parse(sdf.format(Long.parseLong(item.publishTime)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            communityFeed.stats = new Stats();
            communityFeed.stats.liked = item.likeCount;
            communityFeed.stats.comments = item.commentCount;
            communityFeed.stats.forwards = item.forwardCount;
            communityFeeds.add(communityFeed);
        }
        return communityFeeds;
    }


}
