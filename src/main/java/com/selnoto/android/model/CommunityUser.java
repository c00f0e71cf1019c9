/*
 * Converts a user between this serializable model and the SDK's CommUser, in both directions. The
 * avatar is kept as a CommunityImage whose origin holds the icon address.
 */
package com.selnoto.android.model;

import com.umeng.comm.core.beans.CommUser;

import java.io.Serializable;

public class CommunityUser implements Serializable {
    private static final long serialVersionUID = -4669813059176362526L;

    public String id;
    public String source_uid;
    public CommunityImage icon_url;
    public String name;
    public String custom;

    /**
     * icon_url must be non-null, because its origin is read without a check.
     */
    public CommUser format() {
        CommUser user = new CommUser();
        user.id = id;
        user.name = name;
        user.iconUrl = icon_url.origin;
        user.customField = custom;
        user.sourceUid = source_uid;
        return user;
    }

    public static CommunityUser format(CommUser user) {
        CommunityUser communityUser = new CommunityUser();
        communityUser.id = user.id;
        communityUser.name = user.name;
        // A new CommunityImage is created even when iconUrl is null. A user built here therefore
        // always has an icon_url, and format() can be called on it.
        CommunityImage avatar = new CommunityImage();
        avatar.origin = user.iconUrl;
        communityUser.icon_url = avatar;
        communityUser.custom = user.customField;
        communityUser.source_uid = user.sourceUid;
        return communityUser;
    }
}
