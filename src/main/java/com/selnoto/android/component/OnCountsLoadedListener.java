/*
 * Callback receiving a map from status key to count once counts load.
 */
package com.selnoto.android.component;

import java.util.Map;

public interface OnCountsLoadedListener {

	void onCountsLoaded(Map<String, Integer> statusCountMap);
}
