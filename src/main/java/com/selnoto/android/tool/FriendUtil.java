/*
 * Resolves a friend id string to a Friend and pushes its name or avatar into views and listeners.
 * The logged-in user is answered from the session. Other ids are read from the local friend table
 * on a new thread, and a miss goes to insertUpdateTask, which merges requests for one id into a
 * single UpdateFriendTask on a three-thread pool. That task fetches customer records over HTTP,
 * stores them in the table and delivers the result to every view and listener gathered while it
 * was pending.
 */
package com.selnoto.android.tool;

import com.selnoto.android.util.AppClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Response;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.util.IoUtil;
import com.selnoto.android.model.Friend;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.common.mini.domain.MiniCustomer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FriendUtil {

    /**
     * Holds the tasks that are between onPreExecute and onPostExecute. It is read and changed only
     * while holding the FriendUtil class lock, so a new request for a pending id joins that task.
     */
    private static List<UpdateFriendTask> updateFriendTaskList = new ArrayList<>();
    private static ExecutorService executorService = Executors.newFixedThreadPool(3);

    public static void putFriendData(String targetId, View... updateViews) {
        getAndPutFriendData(targetId, null, updateViews);
    }

    public static void getFriendData(String targetId, OnGetFriendDataListener listener) {
        getAndPutFriendData(targetId, listener);
    }

    /**
     * Each view is updated on the main thread whatever thread calls this. The listener runs on the
     * caller's thread for the current user, and on a background thread when the local table has
     * the row.
     */
    public static void getAndPutFriendData(String targetId, @Nullable OnGetFriendDataListener listener, View... updateViews) {
        // An id whose numeric part equals the logged-in user's id skips both the table and the
        // network.
        if (DalneLixApplicationLike.isLogin() && getFriendTrueId(targetId) == DalneLixApplicationLike.user.getId()) {
            Friend friend = new Friend(DalneLixApplicationLike.user);
            for (View updateView : updateViews) {
                updateView(updateView, friend);
            }
            if (listener != null) {
                listener.onGetFriendData(friend);
            }
        } else {
            new GetFriendThread(targetId, listener, updateViews).start();
        }
    }

    public static void updateFriendData() {
        new UpdateFriendThread().start();
    }

    /**
     * Strips a leading run of characters drawn from the string forms of the Friend.Type values,
     * followed by an underscore, then parses the rest. For example, if a type's string form is
     * customer, customer_42 gives 42; a remainder that isn't an integer gives -1.
     */
    public static int getFriendTrueId(String id) {
        int trueId = -1;
        try {
            String flagText = TextUtils.join("|", Friend.Type.values());
            trueId = Integer.valueOf(id.replaceFirst("^[" + flagText + "]+_", ""));
        } catch (NumberFormatException e) {

        }
        return trueId;
    }

    public static String getFriendFalseId(int trueId, Friend.Type type) {
        return type.flag + trueId;
    }

    public static Friend.Type getFriendType(String id) {
        Friend.Type[] types = Friend.Type.values();
        for (Friend.Type type : types) {
            if (id.startsWith(type.flag)) {
                return type;
            }
        }
        return null;
    }

    private static void updateView(final View view, final Friend friend) {
        // Off the main thread the call re-posts itself to the view's queue. Views that are neither
        // TextView nor AvatarImageView are left untouched.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    updateView(view, friend);
                }
            });
        } else if (view instanceof TextView) {
            ((TextView) view).setText(friend.getName());
        } else if (view instanceof AvatarImageView) {
            ((AvatarImageView) view).setFriendAvatar(friend);
        }
    }

    /**
     * Under the class lock, a pending task for targetId absorbs the views and listener. Every
     * other pending task loses them, so a view reused for a new id stops receiving the old id's
     * result. A new task is started only when no task matches.
     */
    private static synchronized void insertUpdateTask(String targetId, OnGetFriendDataListener listener, View... updateViews) {
        boolean existTask = false;
        for (UpdateFriendTask updateFriendTask : updateFriendTaskList) {
            if (updateFriendTask.targetId.equals(targetId)) {
                updateFriendTask.addUpdateViews(updateViews);
                updateFriendTask.addOnGetFriendDataListener(listener);
                existTask = true;
            } else {
                updateFriendTask.removeUpdateViews(updateViews);
                updateFriendTask.removeOnGetFriendDataListener(listener);
            }
        }

        if (!existTask) {
            UpdateFriendTask task = new UpdateFriendTask(targetId, updateViews);
            task.addOnGetFriendDataListener(listener);
            task.executeOnExecutor(executorService);
        }
    }

    public interface OnGetFriendDataListener {
        void onGetFriendData(@Nullable Friend friend);
    }

    private static class GetFriendThread extends Thread {
        private String targetId;
        private View[] updateViews;
        private OnGetFriendDataListener listener;

        public GetFriendThread(String targetId, OnGetFriendDataListener listener, View... updateViews) {
            this.targetId = targetId;
            this.updateViews = updateViews;
            this.listener = listener;
        }

        @Override
        public void run() {
            // A local hit answers without any network call. The cursor is closed after either
            // branch.
            Cursor cursor = DBUtil.query("friend", null, "id = ?", new String[]{targetId}, null, null, null);
            if (cursor.moveToFirst()) {
                Friend friend = new Friend();
                friend.setId(cursor.getString(cursor.getColumnIndex("id")));
                friend.setName(cursor.getString(cursor.getColumnIndex("name")));
                friend.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatar")));

                for (View updateView : updateViews) {
                    updateView(updateView, friend);
                }
                if (listener != null) {
                    listener.onGetFriendData(friend);
                }
            } else {
                insertUpdateTask(targetId, listener, updateViews);
            }
            cursor.close();
        }
    }

    private static class UpdateFriendThread extends Thread {
        @Override
        public void run() {
            // Queues one refresh per stored friend row, with no views and a null listener;
            // onPostExecute skips the null listener.
            Cursor cursor = DBUtil.query("friend", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                insertUpdateTask(id, null);
            }
            cursor.close();
        }
    }

    /**
     * Collects the views and listeners waiting on one id and delivers the fetched Friend to all of
     * them at once.
     */
    private static class UpdateFriendTask extends AsyncTask<Void, Void, Friend> {
        private List<View> updateViewList = new ArrayList<>();
        private List<OnGetFriendDataListener> listenerList = new ArrayList<>();
        private String targetId;

        public UpdateFriendTask(String targetId, View... views) {
            this.targetId = targetId;
            Collections.addAll(this.updateViewList, views);
        }

        /**
         * A view not yet attached is reset to a placeholder holding just the id before it waits
         * for the result. Views already present are ignored.
         */
        public void addUpdateViews(View... views) {
            for (View view : views) {
                if (!this.updateViewList.contains(view)) {
                    updateView(view, buildEmptyFriend());
                    this.updateViewList.add(view);
                }
            }
        }

        public void removeUpdateViews(View... views) {
            for (View view : views) {
                this.updateViewList.remove(view);
            }
        }

        public void addOnGetFriendDataListener(OnGetFriendDataListener listener) {
            if (!this.listenerList.contains(listener)) {
                this.listenerList.add(listener);
            }
        }

        public void removeOnGetFriendDataListener(OnGetFriendDataListener listener) {
            this.listenerList.remove(listener);
        }

        @Override
        protected void onPreExecute() {
            // Registering under the lock makes the task visible to insertUpdateTask. Views show
            // the id-only placeholder until the result arrives.
            synchronized (FriendUtil.class) {
                updateFriendTaskList.add(this);
                updateAllView(buildEmptyFriend());
            }
        }

        @Override
        protected Friend doInBackground(Void... params) {
            Friend result = null;

            // Only the customer type is fetched; any other type, or an id with no known prefix,
            // leaves result null.
            Friend.Type type = getFriendType(targetId);
            if (type != null) {
                switch (type) {
                    case customer:
                        Response response = AppClient.execute("/customer/" + getFriendTrueId(targetId), null);
                        if (response != null && response.isSuccessful()) {
                            try {
                                // An IOException while reading the body leaves result null. An
                                // unsuccessful response has its body closed instead.
                                result = new Friend(JSON.parseObject(response.body().string(), MiniCustomer.class));
                            } catch (IOException e) {
                            }
                        } else if (response != null) {
                            IoUtil.closeQuietly(response.body());
                        }
                        break;
                }
            }
            if (result != null) {
                // A fetched friend is written back to the friend table so later lookups find it
                // locally.
                saveFriend(result);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Friend friend) {
            // Views keep the placeholder when the fetch failed, but listeners are still called,
            // with null. The task then leaves the shared list, so the next request for this id
            // starts a fresh fetch.
            synchronized (FriendUtil.class) {
                if (friend != null) {
                    updateAllView(friend);
                }
                for (OnGetFriendDataListener listener : listenerList) {
                    if (listener != null) {
                        listener.onGetFriendData(friend);
                    }
                }
                updateFriendTaskList.remove(this);
            }
        }

        private Friend buildEmptyFriend() {
            Friend friend = new Friend();
            friend.setId(this.targetId);
            return friend;
        }

        private void updateAllView(Friend friend) {
            for (View view : updateViewList) {
                updateView(view, friend);
            }
        }

        private void saveFriend(Friend friend) {
            ContentValues values = new ContentValues();
            values.put("id", friend.getId());
            values.put("name", friend.getName());
            values.put("avatar", friend.getAvatarUrl());
            DBUtil.insertOrUpdate("friend", values);
        }
    }

}
