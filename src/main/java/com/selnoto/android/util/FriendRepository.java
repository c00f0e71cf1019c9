package com.selnoto.android.util;

import android.support.annotation.Nullable;
import android.view.View;

import com.selnoto.android.model.Friend;
import com.selnoto.android.tool.FriendUtil;

public class FriendRepository extends FriendUtil {

    public static void refresh() {
        updateFriendData();
    }

    public static void getFriend(String targetId, final FriendCallback callback) {
        getFriendData(targetId, new OnGetFriendDataListener() {
            @Override
            public void onGetFriendData(@Nullable Friend friend) {
                callback.onResult(friend);
            }
        });
    }

    public static String buildTargetId(int id, Friend.Type type) {
        return getFriendFalseId(id, type);
    }

    public static int parseId(String targetId) {
        return getFriendTrueId(targetId);
    }

    public static void showName(String targetId, View view) {
        putFriendData(targetId, view);
    }

    public static void showAvatar(String targetId, View view) {
        putFriendData(targetId, view);
    }

    public interface FriendCallback {
        void onResult(@Nullable Friend friend);
    }
}
