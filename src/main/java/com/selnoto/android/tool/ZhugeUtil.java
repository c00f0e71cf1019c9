package com.selnoto.android.tool;

import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.util.EventTracker;
import com.selnoto.common.mini.domain.MiniCustomer;

public class ZhugeUtil extends EventTracker {

    public static void identify(MiniCustomer user) {
        trackEvent(DalneLixApplicationLike.instance, "identify", "cid", String.valueOf(user.getId()));
    }
}
