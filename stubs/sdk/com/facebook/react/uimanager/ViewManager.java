/* Stand-in for React Native's host (no JS engine): a native view type offered to JS; the app offers none. */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
