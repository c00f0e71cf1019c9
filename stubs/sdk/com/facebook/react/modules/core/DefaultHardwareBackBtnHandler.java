/* Stand-in for React Native's host (no JS engine): the activity's own back handling, called when JS does not take the back press. */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
