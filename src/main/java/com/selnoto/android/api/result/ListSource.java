/*
 * Tags which list or feed a TypedEvent concerns, through its type field.
 */
package com.selnoto.android.api.result;

public enum  ListSource {
    SERVICE_LIST_FOLLOW, MERCHANT_LIST_FOLLOW, WORKS_LIST_FOLLOW, COMMUNITY_HOME_TOPIC_LIST, COMMUNITY_FEED_ACTIVITY_CREATOR
}
