/*
 * Holds the notifications returned by a notification-list request, under items.
 */
package com.selnoto.android.model;

import java.util.List;

public class CommunityNotificationListResponse {
    public List<CommunityNotification> items;
}
