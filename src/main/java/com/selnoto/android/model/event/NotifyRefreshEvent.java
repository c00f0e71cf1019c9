/*
 * Event naming which list should refresh, with an optional payload. The one-argument constructor
 * leaves msg null, and both fields can be replaced later through setters.
 */
package com.selnoto.android.model.event;

/**
 * 刷新
 */
public class NotifyRefreshEvent {
    private LocationPost location;

    /**
     * Untyped payload, so receivers must cast it and check it for null.
     */
    private Object msg;

    public NotifyRefreshEvent(LocationPost location){
        this.location = location;
    }

    public NotifyRefreshEvent(LocationPost location, Object msg){
        this.location = location;
        this.msg = msg;
    }

    public LocationPost getLocation() {
        return location;
    }

    public void setLocation(LocationPost location) {
        this.location = location;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }
}
