/*
 * Callback receiving updated message counts keyed by string.
 */
package com.selnoto.android.component;

import java.util.Map;

public interface OnHomeMessageListener {

    public void onMessageUpdate(Map<String, Integer> countMap);
}
