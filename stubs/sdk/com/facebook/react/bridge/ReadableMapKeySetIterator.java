/* Stand-in for React Native's host (no JS engine): walks the keys of a ReadableMap. */
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {

    boolean hasNextKey();

    String nextKey();
}
