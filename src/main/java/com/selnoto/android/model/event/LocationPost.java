/*
 * Five constants, each naming the list that a NotifyRefreshEvent targets.
 */
package com.selnoto.android.model.event;

/**
 * 通知某一列表刷新
 */
public enum LocationPost {
    SERVICE_LIST_FOLLOW,
    MERCHANT_LIST_FOLLOW,
    WORKS_LIST_FOLLOW,
    COMMUNITY_HOME_TOPIC_LIST,
    COMMUNITY_FEED_ACTIVITY_CREATOR
}
