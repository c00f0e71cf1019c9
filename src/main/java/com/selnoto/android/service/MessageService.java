package com.selnoto.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.prireno.IMessageCallback;
import com.prireno.MessageServiceInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageService extends Service {

    private final Map<String, Integer> unreadCounts = new HashMap<>();
    private final Set<String> tags = new LinkedHashSet<>();
    private final RemoteCallbackList<IMessageCallback> callbacks = new RemoteCallbackList<>();

    private final MessageServiceInterface.Stub binder = new MessageServiceInterface.Stub() {
        @Override
        public void registerCallback(IMessageCallback callback) {
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(IMessageCallback callback) {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }

        @Override
        public void addTags(String[] newTags) {
            synchronized (tags) {
                tags.addAll(Arrays.asList(newTags));
            }
        }

        @Override
        public void deleteAlias(String alias) {
            synchronized (unreadCounts) {
                unreadCounts.remove(alias);
            }
            notifyCallbacks(alias);
        }

        @Override
        public void addTag(String tag) {
            synchronized (tags) {
                tags.add(tag);
            }
        }

        @Override
        public void removeTag(String tag) {
            synchronized (tags) {
                tags.remove(tag);
            }
        }

        @Override
        public int getTagCount(String tag) {
            synchronized (unreadCounts) {
                Integer count = unreadCounts.get(tag);
                return count == null ? 0 : count;
            }
        }

        @Override
        public List getTags(String prefix) {
            List<String> result = new ArrayList<>();
            synchronized (tags) {
                for (String tag : tags) {
                    if (prefix == null || tag.startsWith(prefix)) {
                        result.add(tag);
                    }
                }
            }
            return result;
        }

        @Override
        public Map getStats() {
            synchronized (unreadCounts) {
                return new HashMap<>(unreadCounts);
            }
        }
    };

    private void notifyCallbacks(String tag) {
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                callbacks.getBroadcastItem(i).onMessage(tag);
            } catch (RemoteException ignore) {
            }
        }
        callbacks.finishBroadcast();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String tag = intent == null ? null : intent.getStringExtra("tag");
        if (tag != null) {
            synchronized (unreadCounts) {
                Integer count = unreadCounts.get(tag);
                unreadCounts.put(tag, count == null ? 1 : count + 1);
            }
            notifyCallbacks(tag);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        callbacks.kill();
        super.onDestroy();
    }
}
