/*
 * Holds the comments returned by a comment-list request, under items.
 */
package com.selnoto.android.model;

import java.util.List;

public class CommunityCommentListResponse {
    public List<CommunityComment> items;
}
