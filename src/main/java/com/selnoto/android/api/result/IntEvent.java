/*
 * Carries one int in a public, mutable field set by the constructor.
 */
package com.selnoto.android.api.result;

public class IntEvent {
    public int value;

    public IntEvent(int value) {
        this.value = value;
    }
}
