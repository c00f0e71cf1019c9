/*
 * Holds one page of feeds in results, along with the page, count and total values sent with it.
 */
package com.selnoto.android.model;

import java.util.List;

public class CommunityFeedListResponse {
    public int page;
    public int count;
    public int total;
    public List<CommunityFeed> results;
}
