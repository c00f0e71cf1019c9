/*
 * Reads single keys from a custom-field JSON string and classifies feed items. Each string method
 * parses the text again on every call and returns a fixed fallback when its key is absent. The "g"
 * key drives both getUserGroupName, which matches "admin", and isVerifiedUser, which matches
 * "merchant".
 */
package com.selnoto.android.tool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.comm.core.beans.FeedItem;

import java.util.Date;

public class CustomFieldUtil {

    public static String getUserGroupName(String customField) {
        JSONObject jsonObject = JSON.parseObject(customField);
        // Any other "g" value, including "merchant", gives null.
        if (jsonObject != null && jsonObject.containsKey("g") && "admin".equals(jsonObject.getString("g"))) {
            return "管理员";
        } else {
            return null;
        }
    }

    public static String getUserId(String customField) {
        JSONObject jsonObject = JSON.parseObject(customField);
        if (jsonObject != null && jsonObject.containsKey("i")) {
            return jsonObject.getString("i");
        } else {
            return "";
        }
    }

    public static String getWeddingDate(String customField) {
        String result;
        JSONObject jsonObject = JSON.parseObject(customField);
        if (jsonObject != null && jsonObject.containsKey("w")) {
            // The value becomes a Date as epoch milliseconds, and %tF prints it as year-month-day
            // in the default time zone.
            long value = jsonObject.getLongValue("w");
            result = String.format("%tF", new Date(value));
        } else {
            result = "待定";
        }
        return result;
    }

    /**
     * 获取账号所在地
     */
    public static String getHometown(String customField) {

        String result;

        JSONObject jsonObject = JSON.parseObject(customField);
        if (jsonObject != null && jsonObject.containsKey("h")) {
            result = jsonObject.getString("h");
        } else {
            result = "";
        }

        return result;
    }

    public static boolean isVerifiedUser(String customField) {
        JSONObject jsonObject = JSON.parseObject(customField);
        if (jsonObject != null && jsonObject.containsKey("g") && "merchant".equals(jsonObject.getString("g"))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isHotFeed(FeedItem feedItem) {
        // Likes and comments are added together: 5 likes and 3 comments reach the threshold of 8,
        // while 7 likes and 0 comments do not.
        if (feedItem.likeCount + feedItem.commentCount >= 8) {
            return true;
        }
        return false;
    }

    public static boolean isQualityFeed(FeedItem feedItem) {
        if (feedItem.tag == 1) {
            return true;
        }
        return false;
    }

}
