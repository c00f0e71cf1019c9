// Stand-in for the Umeng push SDK: the push service can't be reached here; aliases are kept in
// memory and alias calls with a callback answer that they failed.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
    private static PushAgent instance;

    private final Map<String, String> aliases = new HashMap<>();
    private boolean debugMode;
    private boolean enabled;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void enable() {
        enabled = true;
    }

    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public boolean addAlias(String alias, String type) {
        aliases.put(type, alias);
        return false;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        aliases.put(type, alias);
        callBack.onMessage(false, "push service unavailable");
    }

    public boolean removeAlias(String alias, String type) {
        aliases.remove(type);
        return false;
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callBack) {
        aliases.remove(type);
        callBack.onMessage(false, "push service unavailable");
    }
}
