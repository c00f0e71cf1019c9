/*
 * Event with one public int type, set at construction.
 */
package com.selnoto.android.model.event;

public class TimePostEvent {
    public int type;

    public TimePostEvent(int type) {
        this.type = type;
    }
}
