/* Stand-in for React Native's host (no JS engine): a JS function handed to a native method; the caller playing the JS side implements it. */
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
