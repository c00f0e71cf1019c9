/* Stand-in for React Native's host (no JS engine): told by ReactContext when the activity in front resumes or is destroyed. */
package com.facebook.react.bridge;

public interface LifecycleEventListener {

    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
