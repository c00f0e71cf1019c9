/*
 * Immutable event with one boolean flag, set at construction and only read afterwards.
 */
package com.selnoto.android.model.event;

public class IsRecTimeMoment {

    private boolean isRec;

    public IsRecTimeMoment(boolean isRec) {
        this.isRec = isRec;
    }

    public boolean isRec() {
        return isRec;
    }
}
