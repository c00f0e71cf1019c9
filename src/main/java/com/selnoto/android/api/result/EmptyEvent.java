/*
 * Holds no state, so any two instances are interchangeable.
 */
package com.selnoto.android.api.result;

public class EmptyEvent {

    public EmptyEvent() {
    }
}
