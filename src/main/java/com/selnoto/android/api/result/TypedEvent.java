/*
 * Pairs a ListSource tag with an untyped payload, so receivers cast the payload according to the
 * type.
 */
package com.selnoto.android.api.result;

public class TypedEvent {

    private ListSource type;
    private Object payload;

    public TypedEvent(ListSource type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    /**
     * Payload stays null here, so getPayload() returns null until setPayload is called.
     */
    public TypedEvent(ListSource type) {
        this.type = type;
    }

    public ListSource getType() {
        return type;
    }

    public void setType(ListSource type) {
        this.type = type;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
