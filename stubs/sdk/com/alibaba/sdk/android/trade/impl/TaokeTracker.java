// Stand-in for the Alibaba Baichuan trade SDK: remembers the referral parameters of the items opened.
package com.alibaba.sdk.android.trade.impl;

import com.alibaba.sdk.android.trade.model.TaokeParams;

import java.util.HashMap;
import java.util.Map;

public class TaokeTracker {
    public static final TaokeTracker INSTANCE = new TaokeTracker();

    private final Map<Long, TaokeParams> params = new HashMap<>();

    public synchronized void registerTaokeParams(Long itemId, String url, TaokeParams taokeParams) {
        params.put(itemId, taokeParams);
    }

    public static synchronized void trackOrder(Long itemId, TaokeParams taokeParams) {
        INSTANCE.params.put(itemId, taokeParams);
    }
}
