/*
 * Mirrors an SDK Topic as a serializable model and converts it back. The Topic constructor copies
 * fields, counts and images in, and format() writes them out again. Stats holds the fans and feeds
 * counts for both directions.
 */
package com.selnoto.android.model;

import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.beans.Topic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommunityTopic implements Serializable {
    private static final long serialVersionUID = 7055380219412454383L;

    public String id;
    public String name;
    public CommunityImage icon_url;
    public String description;
    public String custom;
    public Stats stats;
    public List<CommunityImage> image_urls;
    public boolean isFocused;

    /**
     * Pre-fills icon_url, stats and image_urls, so format() can run on a topic that is filled in
     * field by field.
     */
    public CommunityTopic() {
        icon_url = new CommunityImage();
        stats = new Stats();
        image_urls = new ArrayList<>();
    }

    /**
     * Requires topic.imageItems to be non-null. Each image keeps only its original-size address.
     */
    public CommunityTopic(com.umeng.comm.core.beans.Topic topic) {
        this.id = topic.id;
        this.name = topic.name;
        this.icon_url = new CommunityImage(topic.icon);
        this.description = topic.desc;
        this.custom = topic.customField;
        this.stats = new Stats();
        // The SDK counts are narrowed with a cast to fit the int fields of Stats.
        this.stats.fans = (int) topic.fansCount;
        this.stats.feeds = (int) topic.feedCount;
        this.image_urls = new ArrayList<>();
        for (ImageItem image : topic.imageItems) {
            this.image_urls.add(new CommunityImage(image.originImageUrl));
        }
        this.isFocused = topic.isFocused;
    }

    public Topic format() {
        Topic topic = new Topic();
        topic.id = id;
        topic.name = name;
        topic.icon = icon_url.origin;
        topic.desc = description;
        topic.customField = custom;
        // Only stats is null-checked. icon_url and image_urls must be non-null here.
        if (stats != null) {
            topic.fansCount = stats.fans;
            topic.feedCount = stats.feeds;
        }
        topic.imageItems = new ArrayList<>();
        for (CommunityImage image : image_urls) {
            topic.imageItems.add(image.format());
        }
        topic.isFocused = isFocused;
        return topic;
    }

    public static class Stats implements Serializable {
        private static final long serialVersionUID = -6055517188023154998L;

        public int fans;
        public int feeds;
    }
}
