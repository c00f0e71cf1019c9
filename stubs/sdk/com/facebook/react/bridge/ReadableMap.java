/* Stand-in for React Native's host (no JS engine): a JS object as native code reads it. */
package com.facebook.react.bridge;

public interface ReadableMap {

    ReadableMapKeySetIterator keySetIterator();

    String getString(String name);
}
