/*
 * Immutable event with one boolean isShow flag, fixed when the event is built.
 */
package com.selnoto.android.model.event;

public class NotifyTimeMessageEvent {
    private boolean isShow;

    public NotifyTimeMessageEvent(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isShow() {
        return isShow;
    }
}
