package com.selnoto.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.prireno.IMessageCallback;
import com.prireno.MessageServiceInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the unread count of each message tag; a push starts it with the tag of its message, and
 * a screen that shows a tag's messages clears that tag's count.
 */
public class MessageService extends Service {

    private final Map<String, Integer> counts = new HashMap<>();
    private final Set<String> tags = new LinkedHashSet<>();
    private final RemoteCallbackList<IMessageCallback> callbacks = new RemoteCallbackList<>();

    private final MessageServiceInterface.Stub binder = new MessageServiceInterface.Stub() {
        @Override
        public void registerCallback(IMessageCallback callback) {
            callbacks.register(callback);
        }

        @Override
        public void unregisterCallback(IMessageCallback callback) {
            callbacks.unregister(callback);
        }

        @Override
        public void addTags(String[] list) {
            for (String tag : list) {
                addTag(tag);
            }
        }

        @Override
        public void deleteAlias(String alias) {
            synchronized (counts) {
                counts.remove(alias);
            }
        }

        @Override
        public void addTag(String tag) {
            synchronized (counts) {
                tags.add(tag);
            }
        }

        @Override
        public void removeTag(String tag) {
            synchronized (counts) {
                tags.remove(tag);
            }
        }

        @Override
        public int getTagCount(String tag) {
            synchronized (counts) {
                return counts.containsKey(tag) ? counts.get(tag) : 0;
            }
        }

        @Override
        public List getTags(String tag) {
            synchronized (counts) {
                return new ArrayList<>(tags);
            }
        }

        @Override
        public Map getStats() {
            synchronized (counts) {
                return new HashMap<>(counts);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String tag = intent == null ? null : intent.getStringExtra("tag");
        if (tag != null) {
            synchronized (counts) {
                counts.put(tag, binder.getTagCount(tag) + 1);
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
