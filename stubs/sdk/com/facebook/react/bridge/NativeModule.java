/* Stand-in for React Native's host (no JS engine): a native module the bridge exposes by name. */
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
